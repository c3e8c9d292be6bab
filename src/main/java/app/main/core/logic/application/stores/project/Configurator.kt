package app.main.core.logic.application.stores.project

/**
 * The configurator as the rest of the app sees it through `AppController.configurator`.
 */
interface Configurator {

    /** Whether an AR session is running in the configurator. */
    fun hasArSession(): Boolean

    /** Whether the configurator's tutorial is to be shown. */
    fun isTutorialEnabled(): Boolean
}
