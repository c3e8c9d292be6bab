/*
 * Handles a click for a Chooser_Container, with the action picked by the kind given at
 * construction. Kind 0 asks the container's activity to handle a back press. Kind 1 flips the
 * search panel of the navigation for the current tab. The owner is kept as Object and cast in each
 * case, so it must be a Chooser_Container for both kinds.
 */
package unnamed;

import android.view.View;

import androidx.activity.ComponentActivity;

import app.ui.chooser.navigation.SearchPanelToggler;
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;

public final class ChooserClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; only 0 and 1 are handled, and any other value throws when the
     * view is clicked.
     */
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                ComponentActivity activity = ((Chooser_Container) owner).getActivity();
                // A container with no activity makes the click do nothing.
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case 1:
                Chooser_Container container = (Chooser_Container) owner;
                // The navigation is looked up in the container's cache by the current tab; a tab
                // with nothing cached gives null and the click does nothing.
                ChooserNavigation_Base navigation = container.getNavigationCache().get(container.getCurrentTab());
                if (navigation != null) {
                    // The new visibility is the inverse of the current one: a visible panel gives
                    // show = false, so the toggler hides it, and a hidden one is shown.
                    boolean show = !navigation.getSearchState().getVisible();
                    navigation.runOnView(new SearchPanelToggler(navigation, show, false));
                }
                break;
            default:
                throw null;
        }
    }

    public ChooserClickListener(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
