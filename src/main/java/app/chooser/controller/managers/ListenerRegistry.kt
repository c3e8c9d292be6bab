/*
 * Holds the configurator's display state for its screens: a visibility flag, plus the listener
 * lists of the started configurator, whose AR item listeners show() tells they are shown again.
 */
package app.chooser.controller.managers

import app.configurator.model.ConfiguratorSelections

/**
 * The configurator's listeners as its screens see them while it is started: [listeners] is set
 * on start and cleared on stop; a registry left hidden is shown again on the next start.
 */
class ListenerRegistry {

    enum class Visibility {
        DISPLAYED,
        HIDDEN
    }

    var visibility = Visibility.DISPLAYED

    /** The listener lists of the started configurator; null while stopped. */
    var listeners: ConfiguratorSelections? = null

    /** Marks the registry displayed and tells the toggle listeners that they are shown. */
    fun show() {
        visibility = Visibility.DISPLAYED
        // While stopped, listeners is null, so only the flag changes and no listener is told.
        listeners?.arItems?.forEach { it.onShown() }
    }
}
