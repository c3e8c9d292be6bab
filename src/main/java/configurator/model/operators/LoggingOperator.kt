/*
 * A FlowableOperator meant for lift. For each subscription it wraps the downstream Subscriber in
 * one that logs under the tag "Api" and then forwards every signal unchanged. The upstream
 * Subscription is passed straight through, so requests and cancellation go around the wrapper and
 * are not logged.
 */
package configurator.model.operators

import android.util.Log
import io.reactivex.rxjava3.core.FlowableOperator
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Passes items through unchanged and logs [message] when the stream starts, ends or fails; with
 * [logItems], each item too.
 */
class LoggingOperator<T : Any>(private val message: String, private val logItems: Boolean) : FlowableOperator<T, T> {

    override fun apply(downstream: Subscriber<in T>): Subscriber<in T> = object : Subscriber<T> {
        override fun onSubscribe(s: Subscription) {
            Log.d(TAG, "$message : started")
            downstream.onSubscribe(s)
        }

        override fun onNext(t: T) {
            // Items are logged through their string form only when logItems is true; otherwise
            // onNext just forwards them.
            if (logItems) Log.d(TAG, "$message : $t")
            downstream.onNext(t)
        }

        override fun onError(t: Throwable) {
            Log.d(TAG, "$message : failed ($t)")
            downstream.onError(t)
        }

        override fun onComplete() {
            Log.d(TAG, "$message : done")
            downstream.onComplete()
        }
    }

    private companion object {
        const val TAG = "Api"
    }
}
