/*
 * Handles a click for a VisualizationMainHolder, reaching the enclosing VisualizationMainFragment
 * through the holder's this$0 field. Kind 0 calls setConfigurationOpen(false) on the fragment's
 * controller, and kind 1 navigates to the configurator screen. Kind 2 starts the settings
 * activity, kind 3 opens the chat URL when chat is available, and kind 4 calls open on the
 * fragment's gate. The owner must be a VisualizationMainHolder for every kind.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.support.ChatUrlHelper;
import app.support.UrlOpener;
import com.talrerel.quadenix.android.activities.SettingsActivity;
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VisualizationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                VisualizationMainFragment.getController(((VisualizationMainHolder) owner).this$0).setConfigurationOpen(false);
                break;
            case 1:
                // The screen is named by this string identifier, passed to navigateTo as it
                // stands.
                VisualizationMainFragment.getController(((VisualizationMainHolder) owner).this$0).navigateTo("CONFIGURATOR_SCREEN_ID");
                break;
            case 2:
                // requireActivity throws IllegalStateException if the fragment is not attached to
                // an activity, so a click after detachment fails instead of being ignored.
                Activity activity = ((VisualizationMainHolder) owner).this$0.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                // The intent is built from the activity itself, with null as its second argument,
                // and started from that same activity.
                activity.startActivity(SettingsActivity.createIntent(activity, null));
                break;
            case 3:
                FragmentActivity activity2 = ((VisualizationMainHolder) owner).this$0.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity2, "requireActivity()");
                // When chat is unavailable the click does nothing; otherwise the URL is fetched
                // and opened on the same activity.
                if (ChatUrlHelper.isChatAvailable(activity2)) {
                    UrlOpener.openUrl(activity2, ChatUrlHelper.getChatUrl(activity2));
                }
                break;
            case 4:
                ((VisualizationMainHolder) owner).this$0.gate.open();
                break;
            default:
                throw null;
        }
    }

    public VisualizationClickListener(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
