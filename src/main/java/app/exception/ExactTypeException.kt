package app.exception

class ExactTypeException : RuntimeException {
  constructor() : super()
  constructor(inner: Throwable?) : super(inner)

  companion object {
    /**
     * @param error
     * The error we'd like to check the type of
     * @return Whether this exception is of the same class than the one the static call
     * is made on.
     */
    @JvmStatic
    fun isExactlyOf(error: Throwable): Boolean {
      // This matches the exact class only. A subclass instance returns false, unlike an is check.
      return error.javaClass == ExactTypeException::class.java
    }
  }
}
