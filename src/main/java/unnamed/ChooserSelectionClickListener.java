/*
 * Forwards a click to a WebViewCart as a navigation step through its runOnView: kind 0 runs the
 * shared forward action and kind 1 the shared back action. The owner must be a WebViewCart for
 * both kinds, and any other kind throws when clicked.
 */
package unnamed;

import android.view.View;

import app.ralralix.listeners.WebViewGoBackAction;
import com.talrerel.quadenix.android.activities.fragments.WebViewCart;
import app.ralralix.listeners.WebViewGoForwardAction;

public final class ChooserSelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                ((WebViewCart) owner).runOnView(WebViewGoForwardAction.INSTANCE);
                break;
            case 1:
                ((WebViewCart) owner).runOnView(WebViewGoBackAction.INSTANCE);
                break;
            default:
                throw null;
        }
    }

    public ChooserSelectionClickListener(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
