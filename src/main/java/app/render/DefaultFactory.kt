package app.render

import app.settings.AppSettings

/**
 * Factory used to get the base [AppSettings] instance.
 */
object DefaultFactory : () -> AppSettings {
    /**
     * Every call builds a new AppSettings, so callers never share one.
     */
    override fun invoke() = AppSettings()
}
