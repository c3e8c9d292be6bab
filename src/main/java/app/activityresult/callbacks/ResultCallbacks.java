/*
 * A single listener taking both outcomes, for callers that handle them together.
 */
package app.activityresult.callbacks;

import app.activityresult.RequestResult;

/**
 * Both outcomes of a request in one listener.
 */
public interface ResultCallbacks {
    void onSuccess(RequestResult result);

    void onFailure(RequestResult result);
}
