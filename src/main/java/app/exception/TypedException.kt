package app.exception

class TypedException : RuntimeException {
  constructor() : super()
  constructor(detailMessage: String) : super(detailMessage)
  constructor(inner: Throwable?) : super(inner)

  companion object {
    /**
     * @param e
     * The error we'd like to check the type of
     * @return Whether this exception is of the same class than the one the static call
     * is made on.
     */
    @JvmStatic
    fun isExactlyOf(e: Throwable): Boolean {
      // This is an exact class match, so subclasses of TypedException are not counted as a match.
      return e.javaClass == TypedException::class.java
    }
  }
}
