/*
 * Names the edge, left or right, that a sliding screen enters from.
 */
package app.support

/** The side from which a new screen slides in over the one it replaces. */
enum class SlideDirection {
    LEFT_SIDE,
    RIGHT_SIDE
}
