/*
 * A two-argument Kotlin function used as a dialog button callback. It takes the dialog and the
 * pressed button's index. When the index is -1, the value Android uses for the positive button, it
 * keeps querying the sync controller until it reports no pending sync, then returns Unit. The two
 * shared instances, kinds 0 and 1, run identical steps, and a null dialog fails the Kotlin null
 * check.
 */
package unnamed;

import android.content.DialogInterface;

import app.analytics2.AppController;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogConfirmListener extends Lambda implements Function2 {
    /**
     * Only 0 and 1 are valid; both branches do the same work, so the choice between the shared
     * instances does not change behaviour.
     */
    public final int kind;

    public static final DialogConfirmListener SECOND_INSTANCE = new DialogConfirmListener(1);
    public static final DialogConfirmListener FIRST_INSTANCE = new DialogConfirmListener(0);

    @Override
    public final Object invoke(Object dialog, Object which) {
        // The button index arrives boxed and is unboxed through Number before the typed overload
        // runs; a non-Number argument fails the cast.
        return invoke((DialogInterface) dialog, ((Number) which).intValue());
    }

    public final Object invoke(final DialogInterface dialog, int which) {
        // Starts true so the loop runs its body once before hasPendingSync is first queried; after
        // that each pass ends by re-reading it.
        boolean pending = true;
        switch (kind)  {
            case 0:
                if (dialog == null) {
                    Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
                    throw null;
                } else {
                    // Buttons other than the positive one (-1) return Unit at once, without
                    // consulting the sync controller.
                    if (which == -1) {
                        // Repeats until no synchronization is pending anymore.
                        for (; pending; pending = AppController.getInterfaceStore().getSyncController().hasPendingSync()) {
                            AppController controller = AppController.instance();
                        }
                    }
                    // This is reached only after hasPendingSync has returned false, so the caller
                    // is held on this call for as long as a sync stays pending.
                    return Unit.INSTANCE;
                }
            case 1:
                if (dialog == null) {
                    Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
                    throw null;
                } else {
                    if (which == -1) {
                        for (; pending; pending = AppController.getInterfaceStore().getSyncController().hasPendingSync()) {
                            AppController controller = AppController.instance();
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                throw null;
        }
    }

    public DialogConfirmListener(final int kind) {
        super(2);
        this.kind = kind;
    }
}
