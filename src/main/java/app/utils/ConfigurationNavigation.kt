/*
 * Serves only as a namespace for the single subscription key that the configurator's next and
 * previous navigation uses.
 */
package app.utils

/**
 * Navigation between the furnitures of the configurator (next and previous).
 */
object ConfigurationNavigation {
    /**
     * Subscription keys of the navigation: next and previous share one key, so a newer request
     * replaces the pending one.
     */
    enum class Key {
        NEXT_PREVIOUS_CONFIGURATION
    }
}
