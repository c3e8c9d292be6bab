package app.exception

import java.util.concurrent.ExecutionException

object ErrorUnwrapper {
  /**
   * Unwraps plain [RuntimeException] and [ExecutionException] wrappers down to the first other cause.
   */
  @JvmStatic
  fun rootCause(errorParam: Throwable): Throwable {
    var err = errorParam
    var cls: Class<*> = err.javaClass
    // The class is compared exactly, so subclasses of RuntimeException stop the loop. A wrapper
    // whose cause is null is returned as it is.
    while ((cls == RuntimeException::class.java || cls == ExecutionException::class.java) && err.cause != null) {
      // The cause is known to be non-null here because the loop condition checked it.
      err = err.cause!!
      cls = err.javaClass
    }
    return err
  }
}
