/*
 * Click handlers, one shared instance per kind, that each send a single begin Action to the
 * application's interface store. The nine kinds map to five actions: 0 and 4 to ERASER_FIX_BEGIN,
 * 1 to WHITEPAGE_BEGIN, 2, 5 and 7 to DRAWING_BEGIN, 3 and 8 to LINE_EDITOR_BEGIN, and 6 to
 * VERTICALITY_BEGIN. The instances hold no other state, so any number of views can share one.
 */
package unnamed;

import android.view.View;

import app.analytics2.AppController;
import app.listeners.ActionListener.Action;

public final class ToolClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; only values 0 through 8 are handled, and these are exactly the values
     * used by the constants below.
     */
    public final int kind;

    /**
     * Constants are declared out of kind order; only the number passed decides the branch, so
     * DRAWING_TOOL_ALT (kind 5) sends DRAWING_BEGIN.
     */
    public static final ToolClickListener DRAWING_TOOL_ALT = new ToolClickListener(5);
    /**
     * Kind 4 sends ERASER_FIX_BEGIN, the same action as ERASER_FIX_TOOL with kind 0.
     */
    public static final ToolClickListener ERASER_FIX_TOOL_ALT = new ToolClickListener(4);
    /**
     * Kind 7 is a third route to DRAWING_BEGIN, alongside kinds 2 and 5.
     */
    public static final ToolClickListener DRAWING_TOOL_ALT_2 = new ToolClickListener(7);
    /**
     * Kind 8 sends LINE_EDITOR_BEGIN, the same action as LINE_EDITOR_TOOL with kind 3.
     */
    public static final ToolClickListener LINE_EDITOR_TOOL_ALT = new ToolClickListener(8);
    public static final ToolClickListener LINE_EDITOR_TOOL = new ToolClickListener(3);
    public static final ToolClickListener DRAWING_TOOL = new ToolClickListener(2);
    public static final ToolClickListener ERASER_FIX_TOOL = new ToolClickListener(0);
    public static final ToolClickListener WHITEPAGE_TOOL = new ToolClickListener(1);
    /**
     * VERTICALITY_BEGIN and WHITEPAGE_BEGIN are each reached by only one kind, 6 and 1.
     */
    public static final ToolClickListener VERTICALITY_TOOL = new ToolClickListener(6);

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                AppController controller = AppController.instance;
                // The store is fetched through the static getInterfaceStore on every click rather
                // than kept, so each click goes to the store current at that moment.
                AppController.getInterfaceStore().onAction(Action.ERASER_FIX_BEGIN);
                break;
            }
            case 1: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.WHITEPAGE_BEGIN);
                break;
            }
            case 2: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.DRAWING_BEGIN);
                break;
            }
            case 3: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.LINE_EDITOR_BEGIN);
                break;
            }
            case 4: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.ERASER_FIX_BEGIN);
                break;
            }
            case 5: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.DRAWING_BEGIN);
                break;
            }
            case 6: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.VERTICALITY_BEGIN);
                break;
            }
            case 7: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.DRAWING_BEGIN);
                break;
            }
            case 8: {
                AppController controller = AppController.instance;
                AppController.getInterfaceStore().onAction(Action.LINE_EDITOR_BEGIN);
                break;
            }
            default:
                throw null;
        }
    }

    public ToolClickListener(final int kind) {
        this.kind = kind;
    }
}
