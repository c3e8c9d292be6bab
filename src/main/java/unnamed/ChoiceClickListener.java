/*
 * Forwards a tap to an ArrowsListener owner: index 0 calls onPrevious, 1 calls onNext, and any
 * other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import item.popup.PopupArrows.ArrowsListener;

public final class ChoiceClickListener implements View.OnClickListener {
    public final Object owner;
    /**
     * Fixed at construction, so one instance always triggers the same direction.
     */
    public final int caseIndex;

    public ChoiceClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
                ((ArrowsListener) this.owner).onPrevious();
                break;
            case 1:
                ((ArrowsListener) this.owner).onNext();
                break;
            default:
                throw null;
        }
    }
}
