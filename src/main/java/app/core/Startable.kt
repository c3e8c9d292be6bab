package app.core

/**
 * Minimal component interface.
 */
interface Startable {

    /**
     * Starts the component.
     */
    fun start()
}
