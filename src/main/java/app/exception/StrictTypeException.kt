package app.exception

class StrictTypeException : RuntimeException {
  constructor() : super()
  constructor(detailMessage: String) : super(detailMessage)

  companion object {
    /**
     * @param e
     * The error we'd like to check the type of
     * @return Whether this exception is of the same class than the one the static call
     * is made on.
     */
    @JvmStatic
    fun isExactlyOf(e: Throwable): Boolean {
      // This is an exact class comparison, so a subclass instance returns false.
      return e.javaClass == StrictTypeException::class.java
    }
  }
}
