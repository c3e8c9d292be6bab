/*
 * A single mutable global, exposed to Java as a static getter and setter through JvmStatic; null
 * means no resolver is installed.
 */
package app.localization

/**
 * The app-wide localization hook, installed by `TalrerelSdk` at start. Callers try [resolver]
 * first and use the app's resource string when it is unset or gives null.
 */
object LocalizationHooks {
    @JvmStatic
    var resolver: MessageResolver? = null
}
