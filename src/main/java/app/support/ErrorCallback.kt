/*
 * Adapts a plain (Throwable) -> Unit callback into an RxJava error Consumer.
 */
package app.support

import io.reactivex.rxjava3.functions.Consumer

class ErrorCallback<T : Any>(private val callback: (Throwable) -> Unit) : Consumer<T> {
  override fun accept(error: T) {
    callback(error as Throwable)
  }
}
