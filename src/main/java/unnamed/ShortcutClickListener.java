/*
 * Forwards a tap on a home page shortcut to the home screen's controller, which it reaches through
 * the fragment that shows the shortcut. Both case values share one path, and the fragment,
 * shortcut and case are fixed at construction.
 */
package unnamed;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut;

import app.cart.controller.HomeController;
import app.search.panel.ScreenHost;

/**
 * Click on a home page shortcut: the home controller opens the shortcut's target. Case 0 is the
 * shortcut's title area, case 1 the whole shortcut (when it has no title area); both open the
 * same target. Other values throw NullPointerException.
 */
public final class ShortcutClickListener implements View.OnClickListener {
    /**
     * Public final fields, set once by the constructor; the listener keeps no other state.
     */
    public final int caseIndex;
    public final SlideHomepageFragment fragment;
    public final HomePageShortcut shortcut;

    public ShortcutClickListener(final int caseIndex, final SlideHomepageFragment fragment, final HomePageShortcut shortcut) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.shortcut = shortcut;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
            case 1:
                // The controller the fragment was attached with; a detached fragment has none and
                // the click does nothing.
                if (!this.fragment.isAdded()) {
                    return;
                }
                // The screen found for the home destination is cast to HomeController, so a screen
                // of another type fails with ClassCastException.
                final Object screen = this.fragment.getController().findScreen(ScreenHost.Destination.HOME);
                ((HomeController) screen).handleShortcut(this.shortcut);
                break;
            default:
                throw null;
        }
    }
}
