package app.text.util

/** Text helpers of the exports. */
object TextTools {

    /** [text] with every character a file system may refuse (separators, reserved signs) as '_'. */
    fun toFileSystemCompatible(text: String): String = text.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim()
}
