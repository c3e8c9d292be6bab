package app.ui.picking.errors;

/**
 * Keeps the last error that the engine caught and carried on after.
 */
public final class RuntimeExceptionHolder {

    private static volatile Throwable last;

    private RuntimeExceptionHolder() {
    }

    public static void record(Throwable error) {
        last = error;
    }
}
