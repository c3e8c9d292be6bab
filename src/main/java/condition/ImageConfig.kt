/*
 * Holds the one shared Condition that decides whether catalog images are fetched.
 */
package condition

/**
 * Whether catalog images are to be fetched when a file is asked for. `TalrerelSdk` installs the
 * condition at start; without one, images are fetched.
 */
object ImageConfig {
    @JvmStatic
    var condition: Condition? = null
}
