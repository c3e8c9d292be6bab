/*
 * Callback for a request that was cancelled or could not start; RequestResult.cause tells which.
 */
package app.activityresult.callbacks;

import app.activityresult.RequestResult;

/**
 * Told when a request comes back with RESULT_CANCELED, or could not be started (the result then
 * holds the cause).
 */
public interface FailureCallback {
    void onFailure(RequestResult result);
}
