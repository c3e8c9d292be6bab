/*
 * Static accessors over the app controller: one returns the app implementation, the other casts
 * the controller's interface store to the configurator host.
 */
package app.configurator.core

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.suite.shared.core.base.config.Configurator as AppConfigurator

/**
 * The app-wide components the configurator's loader works with, reached through the app
 * controller.
 */
object AppComponents {

    /**
     * Both delegate on every call; the host's `as` cast throws ClassCastException when the store
     * is another type.
     */
    @JvmStatic
    fun getAppImplementation(): AppConfigurator = AppController.getAppImplementation()

    /**
     * The configurator host, as the app controller holds it.
     */
    @JvmStatic
    fun getConfigurator(): ConfiguratorHost = AppController.getInterfaceStore() as ConfiguratorHost
}
