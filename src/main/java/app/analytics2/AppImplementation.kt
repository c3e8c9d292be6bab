package app.analytics2

import app.poi.controller.UiSettings
import app.settings.AppSettings
import com.talrerel.quadenix.core.model.enums.api.ApiMode

/**
 * What the app hands the SDK about itself: its settings (flags and numbers, from its resources
 * and preferences), its server, and where its errors and crash logs go. [AppController] holds
 * it; `TalrerelSdk` copies its defaults into `ModelConfiguration` at start.
 */
interface AppImplementation {

    /** The back end the catalog is downloaded from. */
    val apiMode: ApiMode

    /** How quotes are posted to the server, which names the quote endpoint. */
    val quoteMode: QuoteMode

    /** Whether the device can run the AR mode. */
    val isArAvailable: Boolean

    /** Points of interest and toolbar shown on a furniture that is not modular. */
    val standardToolbarConfig: UiSettings

    /** Points of interest and toolbar shown on a modular furniture. */
    val modularToolbarConfig: UiSettings

    /** Whether [flag] is on now; a null flag is off. */
    fun isEnabled(flag: AppSettings.FlagKey?): Boolean

    /** The value [key] has when the app starts, before the user changes anything. */
    fun isEnabledByDefault(key: AppSettings.FlagKey): Boolean

    /** The number [key] holds when the app starts. */
    fun getDefaultNumber(key: AppSettings.NumberKey): Number

    /**
     * Sends [throwable] to the crash-reporting provider.
     * @param printTrace whether the call stack goes to the log as well
     */
    fun reportException(throwable: Throwable, printTrace: Boolean)

    /** Adds [lines] to the log sent with the next crash report. */
    fun sendCrashLogs(lines: List<String>)

    // Added for PermissionHelper (w2splash).
    /** Whether the app's features use the camera (scan, room photo, AR), so its permission is asked. */
    fun requiresCamera(): Boolean = true
}
