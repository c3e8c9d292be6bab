/*
 * A per-request holder of callback lists, filled directly by callers. The RequestFragment reaches
 * it through a FragmentCallback that holds it. The three public lists are mutable ArrayLists, so
 * adding a callback is a plain add on the wanted list.
 */
package app.activityresult;

import java.util.ArrayList;
import java.util.List;

import app.activityresult.callbacks.FailureCallback;
import app.activityresult.callbacks.ResultCallbacks;
import app.activityresult.callbacks.SuccessCallback;

/**
 * Holds the callbacks of a request that a {@link RequestFragment} starts; the fragment reaches it
 * through its {@link FragmentCallback} and tells them the outcome.
 */
public class ResultDispatcher {

    public final List<SuccessCallback> successCallbacks = new ArrayList<>();
    public final List<FailureCallback> failureCallbacks = new ArrayList<>();
    /**
     * Listeners here receive both outcomes through one object.
     */
    public final List<ResultCallbacks> callbacks = new ArrayList<>();

    /** The fragment's callback: the dispatcher whose lists receive the outcome. */
    public static class FragmentCallback implements RequestFragment.ResultCallback {
        public final ResultDispatcher dispatcher;

        public FragmentCallback(ResultDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }
    }
}
