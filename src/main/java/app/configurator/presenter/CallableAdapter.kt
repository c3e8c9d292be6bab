package app.configurator.presenter

import java.util.concurrent.Callable

/** Convert a function taking no parameter into a `Callable`. */
class CallableAdapter(private val function: () -> Any?) : Callable<Any?> {
  /**
   * Returns whatever the function returns, including null, and lets its exceptions propagate to
   * the caller.
   */
  override fun call(): Any? {
    return function()
  }
}
