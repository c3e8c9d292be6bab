/*
 * Tags a selection as made by the user or by code.
 */
package app.support

/** Who made a selection in a list or a navigation: the user's tap, or the app itself. */
enum class SelectionSource {
    USER,
    PROGRAM
}
