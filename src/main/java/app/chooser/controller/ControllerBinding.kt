/*
 * Lets a helper be given its configurator host and later told to let go of it.
 */
package app.chooser.controller

/**
 * A helper that the configurator binds to itself on bind and releases on unbind.
 */
interface ControllerBinding {
    fun setAppController(controller: ConfiguratorHost)
    fun release()
}
