/*
 * Hands out one shared configurator whose answers are always false, so every call to factory
 * returns the same instance.
 */
package app.analytics2

import app.main.core.logic.application.stores.project.Configurator

/**
 * The configurator [AppController.configurator] answers while no configurator screen is cached
 * (none open yet, or dropped on a language change): nothing running, no tutorial.
 */
object ConfiguratorDefaults {

    private val closed = object : Configurator {
        override fun hasArSession() = false
        override fun isTutorialEnabled() = false
    }

    @JvmStatic
    fun factory(): Configurator = closed
}
