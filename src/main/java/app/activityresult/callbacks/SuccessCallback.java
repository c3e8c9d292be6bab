/*
 * Callback given the RequestResult of a request that came back with RESULT_OK.
 */
package app.activityresult.callbacks;

import app.activityresult.RequestResult;

/**
 * Told when a started request comes back with RESULT_OK.
 */
public interface SuccessCallback {
    void onSuccess(RequestResult result);
}
