/*
 * Hands a configuration load error, cast to Throwable, to the handler's onError.
 */
package app.support

import io.reactivex.rxjava3.functions.Consumer

class ConfigurationErrorConsumer<T : Any>(private val owner: ConfigurationHandler) : Consumer<T> {
  override fun accept(error: T) {
    owner.onError((error as Throwable))
  }
}
