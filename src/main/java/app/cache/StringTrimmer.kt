package app.cache

/**
 * Clean the input string from any useless character. Currently only white spaces and line returns.
 */
object StringTrimmer : (String) -> String {

    /**
     * Only leading and trailing whitespace is removed; inner spaces and line breaks stay.
     */
    override fun invoke(it: String): String {
        return it.trim()
    }
}
