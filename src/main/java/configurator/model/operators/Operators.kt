/*
 * Gathers reusable Flowable transformers for the API layer, applied through compose.
 */
package configurator.model.operators

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import org.reactivestreams.Publisher

/**
 * Reactive steps shared by the API calls.
 */
object Operators {

    /** Emits the elements of each list answered, one by one, in order. */
    class ListTransformer<T : Any> : FlowableTransformer<List<T>, T> {
        /**
         * concatMapIterable keeps the lists' order and finishes one list before starting the next;
         * an empty list emits nothing. Example: [1, 2] then [3] emits 1, 2, 3.
         */
        override fun apply(upstream: Flowable<List<T>>): Publisher<T> = upstream.concatMapIterable { it }
    }
}
