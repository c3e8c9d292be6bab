/*
 * Interface through which the app supplies settings, a scheduler, 3D rendering values and error
 * handling to shared code. An implementation provides the abstract members, and every member with
 * a body derives from one of them, so most names are aliases reading the same value. isEnabled,
 * isFeatureEnabled and isEnabledByDefault read getBooleanPreference, so isEnabledByDefault returns
 * the current value unless overridden. The number getters read getDecimalPreference, and five
 * scheduler names read scheduler. Overriding only one alias makes it disagree with the others.
 * Errors go to Crashlytics only while TalrerelApplication.isCrashlyticsEnabled is true, and to the
 * log either way. The crash-log helpers all end in sendCrashLogs.
 */
package app.analytics2

import android.util.Log
import app.animation.tween.CameraController
import app.configuration.bridge.LoadDepth
import app.planner.engine.core.model.config.export.ScreenshotOverlay
import app.poi.controller.UiSettings
import app.render.ServiceLocator
import app.settings.AppSettings
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Vector3
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import io.reactivex.rxjava3.core.Scheduler
import java.io.File
import java.math.BigDecimal

/**
 * What the app hands the SDK about itself: its settings (flags and numbers, from its resources
 * and preferences), its server, and where its errors and crash logs go. [AppController] holds
 * it; `TalrerelSdk` copies its defaults into `ModelConfiguration` at start. The app's one
 * implementation is `app.android.ConfiguratorAdapter` (a `Configurator`), made by
 * `AppComponents.createStorage`. The members with a body are the names other parts of the app
 * read the same values by.
 */
interface AppImplementation {

    /** The back end the catalog is downloaded from. */
    val apiMode: ApiMode

    /** How quotes are posted to the server, which names the quote endpoint; none by default. */
    val quoteMode: QuoteMode
        get() = QuoteMode.UNSUPPORTED

    /** Whether the device can run the AR mode. */
    val isArAvailable: Boolean
        get() = supportsArMode

    /** Whether the app offers the AR mode among its 3D modes. */
    val supportsArMode: Boolean

    /**
     * Points of interest and toolbar shown on a furniture that is not modular: none unless the
     * implementation reads them from its resources.
     */
    val standardToolbarConfig: UiSettings
        get() = UiSettings(UiSettings.UiMode.NO_UI, UiSettings.ToolbarType.NO_TOOLBAR)

    /** Points of interest and toolbar shown on a modular furniture (see [standardToolbarConfig]). */
    val modularToolbarConfig: UiSettings
        get() = UiSettings(UiSettings.UiMode.NO_UI, UiSettings.ToolbarType.NO_TOOLBAR)

    /** The value of the on/off setting [preference]. */
    fun getBooleanPreference(preference: AppSettings.FlagKey): Boolean

    /** The value of the numeric setting [preference]. */
    fun getDecimalPreference(preference: AppSettings.NumberKey): BigDecimal

    /** The value of the colour setting [preference]. */
    fun getColorPreference(preference: AppSettings.ColorKey): Color

    /** Whether [flag] is on now; a null flag is off. */
    fun isEnabled(flag: AppSettings.FlagKey?): Boolean = flag != null && getBooleanPreference(flag)

    /** [isEnabled], under the name the configurator model asks by. */
    fun isFeatureEnabled(flag: AppSettings.FlagKey?): Boolean = isEnabled(flag)

    /** The value [key] has when the app starts, before the user changes anything. */
    fun isEnabledByDefault(key: AppSettings.FlagKey): Boolean = getBooleanPreference(key)

    /** The number [key] holds when the app starts. */
    fun getDefaultNumber(key: AppSettings.NumberKey): Number = getDecimalPreference(key)

    /** The number [key] holds now. */
    fun numberFor(key: AppSettings.NumberKey): Number = getDecimalPreference(key)

    /** [numberFor], under the name the project controller uses. */
    fun getNumber(key: AppSettings.NumberKey): Number = getDecimalPreference(key)

    /** The colour [key] holds now. */
    fun colorFor(key: AppSettings.ColorKey): Color = getColorPreference(key)

    /**
     * Logs [error].
     * @param withStackTrace whether the call stack goes to the log
     */
    fun logError(error: Throwable, withStackTrace: Boolean)

    /**
     * Sends [throwable] to the crash-reporting provider (when the user allowed it) and logs it.
     * @param printTrace whether the call stack goes to the log as well
     */
    fun reportException(throwable: Throwable, printTrace: Boolean) {
        // Recorded with Crashlytics only while isCrashlyticsEnabled is true.
        if (TalrerelApplication.isCrashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
        // Logged whether or not it was sent, with printTrace deciding whether the stack is
        // included.
        logError(throwable, printTrace)
    }

    /** Adds [lines] to the log sent with the next crash report (when the user allowed it). */
    fun sendCrashLogs(lines: List<String>) {
        // Lines are passed one call each, in list order.
        if (TalrerelApplication.isCrashlyticsEnabled) {
            // With reporting on, each line becomes a Crashlytics log entry, attached to the next
            // report, and is not written to logcat.
            lines.forEach { FirebaseCrashlytics.getInstance().log(it) }
        } else {
            // With reporting off, each line goes to logcat at debug level under the tag CrashLogs
            // instead. sendLogs, appendLogs and addBreadcrumbs all take this same path.
            lines.forEach { Log.d("CrashLogs", it) }
        }
    }

    /** [sendCrashLogs], under the name the catalog's error handling uses. */
    fun sendLogs(lines: List<String>) = sendCrashLogs(lines)

    /** [sendCrashLogs], under the name the bug report uses. */
    fun appendLogs(lines: List<String>) = sendCrashLogs(lines)

    /** The scheduler the app's results are observed on (the main thread). */
    val scheduler: Scheduler

    /** [scheduler], under the names the app's parts read it by. */
    val mainScheduler: Scheduler get() = scheduler
    /**
     * These are getters, not stored values: each read asks scheduler again, so all five names
     * follow whatever the implementation returns.
     */
    val appScheduler: Scheduler get() = scheduler
    fun observeScheduler(): Scheduler = scheduler
    fun mainThreadScheduler(): Scheduler = scheduler
    fun uiScheduler(): Scheduler = scheduler

    /** Brightness applied to the 3D rendering. */
    val luminosity: Float
    /**
     * A function may share the property's name; calling luminosity() and reading luminosity give
     * the same value.
     */
    fun luminosity(): Float = luminosity

    /** Direction of the scene's light. */
    val lightDirection: Vector3
    fun lightDirection(): Vector3 = lightDirection

    /** Quality of the 3D rendering. */
    val rendererQuality: ServiceLocator.RendererQuality
    fun renderQuality(): ServiceLocator.RendererQuality = rendererQuality

    /** How smoothly the 3D camera moves. */
    val cameraAnimationMode: CameraController.SmoothingLevel
    /**
     * Returns the smoothing level read from cameraAnimationMode.
     */
    fun cameraController(): CameraController.SmoothingLevel = cameraAnimationMode

    /** How many configurations a project may hold. */
    val maxConfigurationCount: Int
    /**
     * Reads the same count as maxConfigurationCount on every call.
     */
    fun maxConfigurations(): Int = maxConfigurationCount

    /** The overlay drawn on screenshots. */
    val settings: ScreenshotOverlay?
    fun screenshotOverlayMode(): ScreenshotOverlay? = settings

    /** The 3D mode the configurator opens in. */
    val mode3d: Mode3d
    /**
     * Follows mode3d on every read.
     */
    val defaultMode: Mode3d get() = mode3d

    /** Opens [uri] if the app handles it; false when it does not. */
    fun handleUri(uri: String?): Boolean
    /**
     * Returns handleUri's answer unchanged.
     */
    fun openUrl(uri: String?): Boolean = handleUri(uri)

    /** Leaves the current screen for the app's store page (rating). */
    fun clearActivityState()
    /**
     * openStorePage only calls clearActivityState, so the two names do the same thing.
     */
    fun openStorePage() = clearActivityState()

    /** Whether screenshots may be written now; asks for the permission when they may not. */
    fun ensureScreenshotAccess(): Boolean
    /**
     * Like ensureScreenshotAccess, calling this can start a permission request as well as answer.
     */
    fun canTakeScreenshots(): Boolean = ensureScreenshotAccess()

    /** Shows [message] to the user, for a long time when [isError]. */
    fun showMessage(message: String, isError: Boolean)

    /** Saves [pixmap] as the image [fileName] in [folder] and returns the file. */
    fun savePixmap(pixmap: Pixmap, folder: String?, fileName: String, notify: Boolean): File

    /** Saves [pixmap] as the image [name] in the directory [file] and returns the file. */
    fun savePixmapToFile(pixmap: Pixmap, file: File?, name: String?, notify: Boolean): File
    /**
     * Passes its arguments straight to savePixmapToFile, with the directory as the target folder.
     */
    fun savePixmapToDirectory(pixmap: Pixmap, directory: File?, name: String?, notify: Boolean): File =
        savePixmapToFile(pixmap, directory, name, notify)

    /** Whether the app's features use the camera (scan, room photo, AR), so its permission is asked. */
    fun requiresCamera(): Boolean = true

    // For SplashScreenActivity (AppController.download()).
    /**
     * How much of the catalog is downloaded: all of it unless the implementation reads its
     * download mode setting (the app's `ConfiguratorDelegate` overrides it under this name).
     */
    val unavailableView: app.configuration.bridge.LoadDepth
        get() = app.configuration.bridge.LoadDepth.ALL
    // For ConfiguratorModel.kt.
    /** [sendCrashLogs], under the name the configurator model uses for its state breadcrumbs. */
    fun addBreadcrumbs(lines: List<String>) = sendCrashLogs(lines)
}
