/*
 * The unchanging outcome of one activity-result request, handed to the dispatcher's callbacks. The
 * first constructor carries what the started activity returned, with no cause. The second marks a
 * start that failed, so a non-null cause is how the two are told apart.
 */
package app.activityresult;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * The outcome of one request: the codes and data the started screen returned, or the cause when
 * it could not be started; with the dispatcher whose callbacks receive it.
 */
public class RequestResult {

    public final ResultDispatcher dispatcher;
    public final int requestCode;
    public final int resultCode;
    @Nullable
    public final Intent data;
    @Nullable
    public final Throwable cause;

    public RequestResult(ResultDispatcher dispatcher, int requestCode, int resultCode, @Nullable Intent data) {
        this.dispatcher = dispatcher;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.cause = null;
    }

    /** A request that failed to start; its result code is RESULT_CANCELED (0). */
    public RequestResult(ResultDispatcher dispatcher, Throwable cause) {
        this.dispatcher = dispatcher;
        // A failed start reports request code 0; callbacks identify the request through the
        // dispatcher instead.
        this.requestCode = 0;
        this.resultCode = 0;
        this.data = null;
        this.cause = cause;
    }
}
