/*
 * The abstract members carry the implementation's settings and actions. Most default methods are
 * aliases that let other callers reach a few members under their own names: report, refresh, the
 * permission checks, and members inherited from AppImplementation such as uiScheduler,
 * showMessage, mode3d and getDefaultNumber. Every error report ends in report(ReportConfig), which
 * only calls config.report(); the ErrorInfo overload converts the type, reports, and may then show
 * a message. Some defaults read global state instead of the implementation: the libGDX graphics
 * size and density, AppController's interface store, the DataLayer version cache, and the shared
 * RuntimeExceptionHolder list that observeEngineErrors drains every second.
 */
package app.suite.shared.core.base.config

import com.talrerel.quadenix.core.utils.callbacks.Callback
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.model.ConfiguratorModel
import app.capture.flow.SensorSampler
import app.capture.flow.SensorType
import app.capture.flow.SensorHub
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import app.analytics2.AppImplementation
import app.analytics2.refresh.RefreshTarget
import app.animation.tween.CameraController
import app.animation.tween.TrackballController
import app.configurator.model.DialogManager
import app.crash.report.CrashReporter
import app.main.client.shared.base.errors.ErrorReport
import app.planner.engine.render.scene.measure.dimension.DimensionConfig
import app.project.actions.ProjectSendMode
import app.settings.AppSettings
import app.services.EditorResults
import app.services.ProjectServicesFactory
import app.suite.shared.assets.loading.Asset
import app.suite.shared.assets.loading.AssetSpec
import app.suite.shared.core.base.data.export.sharing.ProjectExporter
import app.suite.shared.core.base.report.Reports
import app.suite.shared.core.base.storage.ConfigStore
import app.suite.shared.core.base.sync.ErrorHandler
import app.suite.shared.core.catalog.browse.CatalogBrowser
import app.suite.shared.core.ui.dialogs.DialogAction
import app.suite.shared.visual.engine.lighting.setup.LightingPreset
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle
import app.scene.measure.MeasureStyle
import app.ui.picking.errors.RuntimeExceptionHolder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import io.reactivex.rxjava3.core.Scheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * The app's side of the 3D configurator: its settings for the scene, the download's error
 * policy, permissions, messages and dialogs. It is the app's [AppImplementation]:
 * `app.android.ConfiguratorAdapter` implements it and `AppComponents.createStorage` makes it, so
 * `AppController.appImplementation` is one.
 */
interface Configurator : AppImplementation {

    /** A feature the configurator can turn on ([enableFeatures]). */
    interface Feature

    val enabled: Boolean
    val store: ConfigStore
    /**
     * By default dispatcher() returns this same value typed as a CoroutineContext, so both names
     * give one dispatcher.
     */
    val dispatcher: CoroutineDispatcher
    val contactType: ProjectSendMode
    /**
     * By default cameraOffset() returns this value, so it also sets where the framed camera stands
     * from its target.
     */
    val furnitureOffset: Vector3
    val whitePageSize: Vector2
    val dimensionPixels: Int
    val contrast: Float
    val saturation: Float
    val cameraSensitivity: TrackballController.Quality
    /**
     * Both render settings are nullable, so readers must handle either being absent.
     */
    val renderSettings: DimensionConfig?
    val defaultRenderSettings: DimensionConfig?
    val xAxisPosition: Model3D.AxisPosition
    val yAxisPosition: Model3D.AxisPosition
    val zAxisPosition: Model3D.AxisPosition
    val markerCenter: Model3D.MarkerCenter

    /**
     * What to do with a download or sync failure.
     * @param mayRetry whether the step may be tried again at all
     * @param lastAttempt whether this was the last try allowed
     */
    fun resolveErrorAction(throwable: Throwable?, mayRetry: Boolean, lastAttempt: Boolean): ErrorHandler.ErrorPolicy

    /** Wraps a server error into the type [resolveErrorAction] judges it by. */
    fun wrapError(throwable: Throwable?, isDownload: Boolean, fromApplication: Boolean): Throwable?

    /** Fails a load asked for before the configurator started. */
    fun throwNotStarted()

    /**
     * The script-runner aliases pass these Booleans straight through: this check answers both
     * canCreateReports and canExportFiles, so one grant covers reports and exports.
     */
    fun requestWriteStoragePermission(): Boolean
    /**
     * canSaveProjects is this check and nothing more, so changing it changes whether scripts may
     * save.
     */
    fun ensureProjectWriteAccess(): Boolean
    fun requestCameraPermission(): Boolean

    fun projectExporter(): ProjectExporter
    fun enableFeatures(vararg features: Feature)
    fun catalogBrowser(): CatalogBrowser
    /**
     * The three-argument overload used by DialogManager ends up here and drops its callback and
     * modelLoaded flag.
     */
    fun showDialog(dialogType: DialogManager.DialogType)
    fun showActionDialog(dialogType: DialogManager.DialogType, action: DialogAction?, cancelable: Boolean)
    fun onFailure(error: Reports.Failure)
    fun lightingPreset(): LightingPreset
    fun alternateLightingPreset(): LightingPreset
    fun onLayoutChanged(screen: Rectangle?, view: Rectangle?, overlay: Rectangle?)
    fun isFullscreen(): Boolean
    /**
     * The spec is nullable and the options are varargs, but the return type is non-null, so an
     * implementation must produce an Asset or throw.
     */
    fun loadAsset(spec: AssetSpec?, vararg options: AssetSpec.Option): Asset
    fun setSelectedIds(ids: List<String>)
    /**
     * This is the single hook behind invalidate(target): every RefreshTarget gets the same full
     * refresh unless an implementation overrides invalidate.
     */
    fun refresh()

    /** Refreshes what [target] shows after a change (the implementation's [refresh]). */
    fun invalidate(target: RefreshTarget) = refresh()

    /**
     * Reports an error as [config] says: to the crash-reporting provider unless it is disabled,
     * with the call stack in the log unless it is off.
     */
    fun report(config: CrashReporter.ReportConfig) = config.report()

    /** [report], under the name the project steps use. */
    fun send(config: CrashReporter.ReportConfig) = report(config)

    /** [report], under the name the project loader uses. */
    fun submitReport(config: CrashReporter.ReportConfig) = report(config)

    // For ConfiguratorModel.kt.
    /**
     * Reports [info] like [report], and shows a displayed error's message (or, without one, the
     * error's own) to the user.
     */
    fun report(info: ErrorReport.ErrorInfo) {
        // Only SILENT maps to SILENT; any other ErrorReport type, not only DISPLAYED, becomes a
        // DISPLAYED crash report.
        val type = if (info.type == ErrorReport.ReportType.SILENT) CrashReporter.ReportType.SILENT else CrashReporter.ReportType.DISPLAYED
        val config = CrashReporter.ReportConfig(type, info.throwable)
        // Tag and reportable are copied across, so the crash report carries the same flags the
        // caller set on the ErrorInfo.
        config.tag = info.tag
        config.reportable = info.reportable
        // The report goes out for every type, dismissed or not; only the user message below
        // depends on the type and on dismissal.
        report(config)
        // Unlike the mapping above, only an explicit DISPLAYED type shows a message, and only
        // while the info is not dismissed.
        if (info.type == ErrorReport.ReportType.DISPLAYED && !info.isDismissed) {
            // Example: with a null message and a throwable whose message is "timeout", the user
            // sees "timeout"; when both are null, nothing is shown.
            val message = info.message ?: info.throwable?.message
            if (message != null) {
                showMessage(message, true)
            }
        }
    }
    // For ScriptController: the script runner's names of the members above.

    /** [uiScheduler], under the name the script runner observes its loads on. */
    fun mainScheduler(): Scheduler = uiScheduler()

    /** [report], under the name the script runner reports a failed run with. */
    fun reportError(config: CrashReporter.ReportConfig) = report(config)

    /** Whether a script may save the project: [ensureProjectWriteAccess]. */
    fun canSaveProjects(): Boolean = ensureProjectWriteAccess()

    /** Whether a script may write its report to the downloads: [requestWriteStoragePermission]. */
    fun canCreateReports(): Boolean = requestWriteStoragePermission()

    /** Whether a script may write exported files and screenshots: [requestWriteStoragePermission]. */
    fun canExportFiles(): Boolean = requestWriteStoragePermission()

    /** The 3D mode a script's screenshots are taken in when its driver names none. */
    fun defaultViewerMode(): Mode3d = mode3d
    // For ConfiguratorHost.kt: the settings the host reads by these names.
    /** The context the host's engine jobs run in ([dispatcher]). */
    fun dispatcher(): CoroutineContext = dispatcher

    /** How smoothly the camera moves ([cameraAnimationMode]). */
    fun cameraPose(): CameraController.SmoothingLevel = cameraAnimationMode

    /** Scale of the selection effect, put back when the selection is cleared. */
    fun scaleFactor(): Float =
        getDefaultNumber(AppSettings.NumberKey.CONFIGURATOR_SELECTION_EFFECT_SCALE).toFloat()

    /** Zoom of the camera's first position, put back when the view is reset. */
    fun zoomFactor(): Float =
        getDefaultNumber(AppSettings.NumberKey.CAMERA_INITIAL_POSITION_FACTOR).toFloat()
    // For app.services.ServiceLocator: where the configurator's editors hand back their results.
    fun cartServicesFactory(): ProjectServicesFactory = ProjectServicesFactory { EditorResults() }

    // For ConfiguratorLoader: whether the configurator's 3D scene holds a loaded model.
    fun isSceneLoaded(): Boolean =
        (AppController.getInterfaceStore() as ConfiguratorHost).sceneController().loadState == ConfiguratorModel.Model3dState.LOADED

    // For ConfiguratorLoader: told once the configurator was asked to open; the host itself opens
    // the request when its screen starts, so the app has nothing more to do by default.
    fun onConfiguratorOpened() {}

    // For DialogManager: shows [dialogType] over the configurator; [modelLoaded] tells whether a
    // model is shown behind it. The app's dialogs know no close callback, so [callback] is not kept.
    fun showDialog(dialogType: DialogManager.DialogType, callback: Callback?, modelLoaded: Boolean) = showDialog(dialogType)

    // For DialogManager: hides [dialogType]; the app's dialogs close themselves by default.
    fun hideDialog(dialogType: DialogManager.DialogType) {}

    // For DialogManager: whether the AR help may be closed once loading is done; it may by default.
    fun canDismissArHelp(): Boolean = true
    // For ConfiguratorHost.kt.
    /** How much of the catalog the configurator may use: the download mode ([unavailableView]). */
    fun contentScope(): app.configuration.bridge.LoadDepth = unavailableView

    /** Called when the rating dialog has been answered and closed; nothing to do by default. */
    fun onRatingDone() {}

    /** Where the framed camera stands from its target: the offset the app is set up with ([furnitureOffset]). */
    fun cameraOffset(): Vector3 = furnitureOffset

    // For WhitePageController.kt.
    /** Whether the white page capture may be opened: it is one of the user captures. */
    fun isWhitePageAllowed(): Boolean =
        (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).isUserCapturesEnabled()

    /** A sampler of the device's [types] sensors feeding [hub]; without a device, one that samples none. */
    fun createSensorManager(hub: SensorHub, vararg types: SensorType): SensorSampler =
        SensorSampler(null, hub, *types)

    // For TalrerelAnimatedView (the barcode screen's sight).
    /** The size in pixels (width, height) of the image the 3D view renders: its surface's size. */
    fun renderSize(): Vector2 =
        Vector2(com.badlogic.gdx.Gdx.graphics.width.toFloat(), com.badlogic.gdx.Gdx.graphics.height.toFloat())

    // For ConfiguratorHost.kt: what the 3D view is set up with once it is displayed.
    /**
     * Fills the areas the 3D view lays its points of interest in: [view] where they show, [screen]
     * where a focused one shows, [world] where hidden ones are kept. Without a layout of its own
     * the app gives the whole screen to each.
     */
    fun fillViewports(view: Rectangle, screen: Rectangle, world: Rectangle) {
        // Reads the current libGDX back-buffer size on each call, so the result follows resizes;
        // Gdx.graphics must already be set when this is called.
        view.set(0f, 0f, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
        // Rectangle.set copies the values instead of sharing the object, so later changes to one
        // rectangle leave the other two alone.
        screen.set(view)
        world.set(view)
    }

    /** Size in pixels of the AR point cloud's points: 2 dp at the screen's density, at least 1. */
    fun pointSize(): Int = maxOf(1, Math.round(2 * Gdx.graphics.density))

    /** How the 3D view draws the furniture's dimensions: boxes with their axis labels. */
    fun measureStyle(): MeasureStyle = MeasureStyle.dimensionStyle

    /**
     * Reports silently, once a second, the errors the engine recorded while it ran commands (the
     * queue records them instead of stopping the frame), until disposed.
     */
    fun observeEngineErrors(): Disposable =
        Observable.interval(1, TimeUnit.SECONDS).subscribe {
            // Observable.interval ticks on RxJava's computation scheduler, so this block and every
            // report it makes run off the main thread.
            val errors = RuntimeExceptionHolder.errors
            // The copy and the clear happen inside one lock on the list, and reporting waits until
            // the lock is released, so the list is never locked during slow reporting.
            val recorded = synchronized(errors) {
                val copy = errors.toList()
                errors.clear()
                copy
            }
            // Each recorded error becomes its own SILENT report, so the user never sees them; two
            // errors within a second give two reports.
            recorded.forEach { report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, it)) }
        }

    // For SenderController.
    /** [report], under the name the sender hands its errors to. */
    fun handleError(info: ErrorReport.ErrorInfo) = report(info)

    /** [sendCrashLogs], under the name the sender logs a failed URL with. */
    fun log(lines: List<String>) = sendCrashLogs(lines)

    /** The kind of projects the quote connector sends, as the resources set it (`quote_style_value`). */
    fun tradocModel(): app.project.model.ProjectTypes.ProjectKind
}
