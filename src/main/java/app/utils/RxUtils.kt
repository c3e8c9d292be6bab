/*
 * Adapts the engine's BaseSubject, which has its own Observer and subscription types, into an
 * RxJava Observable.
 */
package app.utils

import app.subject.BaseSubject
import app.subject.Observer
import io.reactivex.rxjava3.core.Observable

/**
 * Bridges the engine's own subjects to RxJava, so the UI can observe what the engine emits.
 */
object RxUtils {

    /**
     * Each Rx subscriber gets its own subscription to the subject, ended when the Rx side is
     * disposed; a subject that completes completes the Rx stream.
     */
    @JvmStatic
    fun <T : Any> toRxObservable(subject: BaseSubject<T>): Observable<T> =
        Observable.create { emitter ->
            val subscription = subject.subscribe(object : Observer<T> {
                override fun onNext(value: T) {
                    emitter.onNext(value)
                }

                override fun onComplete() {
                    emitter.onComplete()
                }
            })
            // Disposing the Rx subscription also disposes the subject subscription, so the subject
            // stops calling this emitter.
            emitter.setCancellable { subscription.dispose() }
        }
}
