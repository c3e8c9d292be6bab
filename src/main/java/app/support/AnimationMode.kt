/*
 * Selects whether view changes jump straight to their end state or animate over time.
 */
package app.support

enum class AnimationMode {
    INSTANT,
    ANIMATE
}
