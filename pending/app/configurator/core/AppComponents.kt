package app.configurator.core

import app.analytics2.AppController
import app.analytics2.AppImplementation
import app.chooser.controller.ConfiguratorActions

/**
 * The app-wide components the configurator's loader works with, reached through the app
 * controller.
 */
object AppComponents {

    @JvmStatic
    fun getAppImplementation(): AppImplementation = AppController.getAppImplementation()

    /**
     * The configurator host, as the app controller holds it.
     */
    @JvmStatic
    fun getConfigurator(): ConfiguratorActions = AppController.getInterfaceStore()
}
