package app.suite.shared.core.base.config

import com.talrerel.quadenix.core.utils.callbacks.Callback
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.model.ConfiguratorModel
import app.main.client.shared.base.errors.ErrorReport
import app.analytics2.AppImplementation
import app.analytics2.refresh.RefreshTarget
import app.animation.tween.TrackballController
import app.configurator.model.DialogManager
import app.crash.report.CrashReporter
import app.planner.engine.render.scene.measure.dimension.DimensionConfig
import app.project.actions.ProjectSendMode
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
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import kotlinx.coroutines.CoroutineDispatcher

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
    val dispatcher: CoroutineDispatcher
    val contactType: ProjectSendMode
    val furnitureOffset: Vector3
    val whitePageSize: Vector2
    val dimensionPixels: Int
    val contrast: Float
    val saturation: Float
    val cameraSensitivity: TrackballController.Quality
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

    fun requestWriteStoragePermission(): Boolean
    fun ensureProjectWriteAccess(): Boolean
    fun requestCameraPermission(): Boolean

    fun projectExporter(): ProjectExporter
    fun enableFeatures(vararg features: Feature)
    fun catalogBrowser(): CatalogBrowser
    fun showDialog(dialogType: DialogManager.DialogType)
    fun showActionDialog(dialogType: DialogManager.DialogType, action: DialogAction?, cancelable: Boolean)
    fun onFailure(error: Reports.Failure)
    fun lightingPreset(): LightingPreset
    fun alternateLightingPreset(): LightingPreset
    fun onLayoutChanged(screen: Rectangle?, view: Rectangle?, overlay: Rectangle?)
    fun isFullscreen(): Boolean
    fun loadAsset(spec: AssetSpec?, vararg options: AssetSpec.Option): Asset
    fun setSelectedIds(ids: List<String>)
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

    // For app.services.ServiceLocator: where the configurator's editors hand back their results.
    fun cartServicesFactory(): ProjectServicesFactory = ProjectServicesFactory { EditorResults() }

    // For ConfiguratorModel: an error met by a screen, reported as its [ErrorReport.ErrorInfo] says.
    fun report(info: ErrorReport.ErrorInfo) = report(
        CrashReporter.ReportConfig(CrashReporter.ReportType.valueOf(info.type.name), info.throwable).also { it.tag = info.tag }
    )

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
}
