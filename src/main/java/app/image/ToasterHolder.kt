/*
 * Process-wide slot for the toast hook; Java reaches it through static accessors.
 */
package app.image

/**
 * Holds the app's [ImageProvider], installed by `TalrerelSdk` at start; callers show a plain
 * toast when none is set.
 */
object ToasterHolder {
    @JvmStatic
    var imageProvider: ImageProvider? = null
}
