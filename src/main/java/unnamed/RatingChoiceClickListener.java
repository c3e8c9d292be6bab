/*
 * Handles the two answers of a rating dialog's first step. Each records an action through
 * AppController.getInterfaceStore() and then moves the RatingDialog owner on: index 0 logs
 * RATING_TEST_ACCEPT and shows the real step, 1 logs RATING_TEST_DECLINE and shows the cause step.
 * Any other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.analytics2.AppController;
import app.listeners.ActionListener.Action;
import app.dialogs.RatingDialog;

public final class RatingChoiceClickListener implements View.OnClickListener {
    public final Object owner;
    public final int caseIndex;

    public RatingChoiceClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
                AppController.getInterfaceStore().onAction(Action.RATING_TEST_ACCEPT);
                RatingDialog.Companion.showRealStep((RatingDialog) this.owner);
                break;
            case 1:
                AppController.getInterfaceStore().onAction(Action.RATING_TEST_DECLINE);
                RatingDialog.Companion.showCauseStep((RatingDialog) this.owner);
                break;
            default:
                throw null;
        }
    }
}
