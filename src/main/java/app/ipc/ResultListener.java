/*
 * Callback to which a ResultStub pushes its ResultDetails.
 */
package app.ipc;

/**
 * Registered on a {@link ResultStub} to be pushed its result.
 */
public interface ResultListener {
    void onResult(ResultDetails details);
}
