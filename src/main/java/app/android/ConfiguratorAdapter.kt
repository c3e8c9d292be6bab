package app.android

import app.capture.flow.SensorHub
import app.capture.flow.SensorType
import app.capture.flow.SensorSampler
import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.quadenix.android.optimumvariance.R
import app.localization.LocalizationHooks
import app.secure.prefs.AppParameters
import app.settings.AppSettings
import network.NetworkHelper
import permission.PermissionHelper
import permission.PlayStore
import configurator.DimensionConfigurator
import configurator.ScreenshotOverlayConfigurator
import app.image.ToasterHolder
import app.suite.shared.assets.loading.Asset
import app.suite.shared.assets.loading.AssetSpec
import app.suite.shared.core.base.config.Configurator
import app.suite.shared.core.base.data.export.sharing.ProjectExporter
import app.project.actions.ProjectSendMode
import app.configurator.model.DialogManager
import app.exception.CodedWrapperException
import app.exception.MessageException
import app.exception.StrictTypeException
import app.exception.ThrowableWrapper
import app.exception.TypedException
import app.exception.WrapperException
import app.suite.shared.core.base.report.Reports
import app.suite.shared.core.base.storage.ConfigStore
import app.suite.shared.core.base.sync.ErrorHandler
import app.planner.engine.core.model.config.export.ScreenshotOverlay
import app.suite.shared.core.catalog.browse.CatalogBrowser
import app.suite.shared.core.database.Store
import app.suite.shared.core.ui.dialogs.DialogAction
import app.animation.tween.CameraController
import app.animation.tween.TrackballController
import app.suite.shared.visual.engine.lighting.setup.LightingPreset
import app.render.ServiceLocator
import app.planner.engine.render.scene.measure.dimension.DimensionConfig
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.exceptions.BadVersionException
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import java.io.File
import java.math.BigDecimal
import retrofit2.HttpException

/**
 * Android implementation of [Configurator], reading its settings from the app resources and parameters.
 */
open class ConfiguratorAdapter(private val appContext: Context) : Configurator {
    override val enabled = true
    override val store: ConfigStore = Store()
    override val dispatcher: CoroutineDispatcher
        get() = Dispatchers.Default
    override val scheduler: Scheduler
        get() = AndroidSchedulers.mainThread()
    override val maxConfigurationCount: Int
        get() = AppParameters.getInt(appContext, "CONFIGURATION_MAX_COUNT")
    override val apiMode: ApiMode
        get() = ApiMode.TALREREL
    override val settings: ScreenshotOverlay?
        get() = ScreenshotOverlayConfigurator.getSelected(appContext).value
    override val contactType: ProjectSendMode
        get() = ProjectSendMode.MAIL
    override val furnitureOffset: Vector3
        get() = Vector3(
            getFloat(R.dimen.inn_furniture_offset_1),
            getFloat(R.dimen.inn_furniture_offset_2),
            getFloat(R.dimen.inn_furniture_offset_3)
        )
    override val lightDirection: Vector3
        get() = Vector3(
            getFloat(R.dimen.inn_light_direction_1),
            getFloat(R.dimen.inn_light_direction_2),
            getFloat(R.dimen.inn_light_direction_3)
        )
    override val whitePageSize: Vector2
        get() = Vector2(
            getFloat(R.dimen.inn_whitepage_size_height),
            getFloat(R.dimen.inn_whitepage_size_width)
        )
    override val dimensionPixels: Int
        get() = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            appContext.resources.displayMetrics
        ).toInt()
    override val luminosity: Float
        get() {
            val floatParameter = AppParameters
                .getFloat(appContext, "LUMINOSITY_VALUE")
            return floatParameter
        }
    override val contrast: Float
        get() = AppParameters.getFloat(appContext, "CONTRAST_VALUE")
    override val saturation: Float
        get() = AppParameters.getFloat(appContext, "SATURATION_VALUE")
    override val supportsArMode: Boolean
        get() = AppParameters.getSupportedModes(appContext).contains(Mode3d.AR)

    override fun resolveErrorAction(
        throwable: Throwable?,
        mayRetry: Boolean,
        lastAttempt: Boolean
    ): ErrorHandler.ErrorPolicy {
        // Verdict used when a failure is treated as final: ERROR if retrying is not allowed,
        // otherwise log and go on, at debug level when download debugging is enabled.
        val finalLogAction = when {
            !mayRetry -> ErrorHandler.ErrorPolicy.ERROR
            ModelConfiguration.isDebugDownloadEnabled -> ErrorHandler.ErrorPolicy.DEBUG_LOG_AND_CONTINUE
            else -> ErrorHandler.ErrorPolicy.LOG_AND_CONTINUE
        }
        // Verdict for failures that may clear on a later try: RETRY until lastAttempt, then the
        // same log-and-continue choice as finalLogAction. Without mayRetry it is always ERROR.
        val retryLogAction = when {
            !mayRetry -> ErrorHandler.ErrorPolicy.ERROR
            !lastAttempt -> ErrorHandler.ErrorPolicy.RETRY
            ModelConfiguration.isDebugDownloadEnabled -> ErrorHandler.ErrorPolicy.DEBUG_LOG_AND_CONTINUE
            else -> ErrorHandler.ErrorPolicy.LOG_AND_CONTINUE
        }
        // Order matters: a CodedWrapperException carrying 404 is matched by the first branch
        // before any later check on its code.
        return when {
            throwable is BadVersionException ||
                throwable is MessageException ||
                throwable is ThrowableWrapper ||
                (throwable is CodedWrapperException && throwable.code == 404) ||
                throwable is TypedException ||
                throwable is StrictTypeException ||
                throwable is SQLiteConstraintException -> finalLogAction
            // WrapperException wraps upload-side 500 errors (see wrapError), so it gets the
            // retrying verdict.
            throwable is WrapperException -> retryLogAction
            else -> {
                // Only a CodedWrapperException reaches this point with a code other than 404; code
                // 500 retries, and any other code falls through to the network check.
                if (throwable is CodedWrapperException) {
                    if (throwable.code == 404) return finalLogAction
                    if (throwable.code == 500) {
                        Log.e("CacheService", "Server error", throwable)
                        return retryLogAction
                    }
                }
                // Unclassified errors, including a null throwable, retry only while a network is
                // available. Offline, retrying cannot succeed, so they fail at once.
                if (NetworkHelper.isNetworkAvailable(appContext)) {
                    ErrorHandler.ErrorPolicy.RETRY
                } else {
                    ErrorHandler.ErrorPolicy.ERROR
                }
            }
        }
    }

    override fun logError(error: Throwable, withStackTrace: Boolean) {
        if (withStackTrace) {
            // Errors are written to the log only when withStackTrace is true; other calls log
            // nothing.
            Log.e("BrightloomError", error.localizedMessage, error)
        }
    }

    override fun throwNotStarted() {
        throw IllegalStateException("Cannot load something in the Brightloom configurator without starting it first")
    }

    override fun wrapError(
        throwable: Throwable?,
        isDownload: Boolean,
        fromApplication: Boolean
    ): Throwable? {
        // Records the original type before wrapping, because the 404 and 500 branches only wrap
        // raw HttpExceptions. An exception that is already a CodedWrapperException passes through
        // unchanged.
        val isHttpError = throwable is HttpException
        // Any other throwable, and null, gets code 0 and is returned unchanged by the else branch.
        val code = when (throwable) {
            is HttpException -> throwable.code()
            is CodedWrapperException -> throwable.code
            else -> 0
        }
        return when (code) {
            // A 403 always becomes a ThrowableWrapper, which resolveErrorAction treats as final,
            // so forbidden downloads are never retried.
            403 -> {
                Log.e("CacheService", "Failed to download file", throwable)
                ThrowableWrapper(throwable)
            }
            404 -> {
                // An HttpException with 404 becomes a CodedWrapperException(404), which
                // resolveErrorAction maps to the final verdict.
                val error = if (isHttpError) {
                    CodedWrapperException(code, throwable)
                } else {
                    throwable
                }
                Log.e("CacheService", "Failed to download file", error)
                error
            }
            500 -> {
                // A download 500 keeps its code in a CodedWrapperException so resolveErrorAction
                // retries it by code. A non-download 500 is wrapped in WrapperException below,
                // which is retried by type.
                val error = if (isHttpError && isDownload) {
                    CodedWrapperException(code, throwable)
                } else {
                    throwable
                }
                Log.e("CacheService", "Server error", error)
                if (!isDownload) {
                    WrapperException(error)
                } else {
                    error
                }
            }
            else -> throwable
        }
    }

    override val rendererQuality: ServiceLocator.RendererQuality
        get() = AppParameters.getInt(appContext, "RENDERER_QUALITY")
            .let {
                // An out-of-range stored index falls back to HIGH instead of throwing. With three
                // qualities, for example, 5 gives HIGH. A negative value still throws from the
                // array access.
                if (it >= ServiceLocator.RendererQuality.values().size) {
                    ServiceLocator.RendererQuality.HIGH
                } else {
                    ServiceLocator.RendererQuality.values()[it]
                }
            }

    override val cameraSensitivity: TrackballController.Quality
        get() = AppParameters.getInt(appContext, "RENDERER_CAMERA_SENSIBILITY")
            .let {
                // Same clamping as rendererQuality: an index past the end gives MEDIUM, and a
                // negative index throws.
                if (it >= TrackballController.Quality.values().size) {
                    TrackballController.Quality.MEDIUM
                } else {
                    TrackballController.Quality.values()[it]
                }
            }

    override val cameraAnimationMode: CameraController.SmoothingLevel
        get() = getValue(appContext, R.id.inn_configurator_camera_animation_mode_value).let {
            when (it) {
                R.id.inn_configurator_camera_animation_mode_none ->
                    CameraController.SmoothingLevel.NONE
                R.id.inn_configurator_camera_animation_mode_moderate ->
                    CameraController.SmoothingLevel.MODERATE
                R.id.inn_configurator_camera_animation_mode_full ->
                    CameraController.SmoothingLevel.FULL
                else ->
                    CameraController.SmoothingLevel.FULL
            }
        }

    override val renderSettings: DimensionConfig?
        get() = DimensionConfigurator.getSelected(appContext).value

    override val defaultRenderSettings: DimensionConfig?
        get() = DimensionConfigurator.fromResourceId(getValue(appContext, R.id.inn_dimension_mode))

    override val xAxisPosition: Model3D.AxisPosition
        get() = getForm(R.id.inn_furniture_position_x_value)
    override val yAxisPosition: Model3D.AxisPosition
        get() = getForm(R.id.inn_furniture_position_y_value)
    override val zAxisPosition: Model3D.AxisPosition
        get() = getForm(R.id.inn_furniture_position_z_value)
    override val markerCenter: Model3D.MarkerCenter
        get() = getValue(appContext, R.id.inn_marker_position_value).run {
            when (this) {
                R.id.inn_marker_position_center -> Model3D.MarkerCenter.CENTER
                R.id.inn_marker_position_n -> Model3D.MarkerCenter.NORTH
                R.id.inn_marker_position_ne -> Model3D.MarkerCenter.NORHT_EAST
                R.id.inn_marker_position_e -> Model3D.MarkerCenter.EAST
                R.id.inn_marker_position_se -> Model3D.MarkerCenter.SOUTH_EAST
                R.id.inn_marker_position_s -> Model3D.MarkerCenter.SOUTH
                R.id.inn_marker_position_sw -> Model3D.MarkerCenter.SOUTH_WEST
                R.id.inn_marker_position_w -> Model3D.MarkerCenter.WEST
                R.id.inn_marker_position_nw -> Model3D.MarkerCenter.NORTH_WEST
                else -> throw IllegalArgumentException(
                    "Could not find marcker center for " + getValue(
                        appContext, R.id.inn_marker_position_value
                    )
                )
            }
        }

    /**
     * Maps the id that a position value resource points to onto an axis position. An unknown id
     * throws IllegalArgumentException.
     */
    fun getForm(@IdRes id: Int): Model3D.AxisPosition = getValue(appContext, id).run {
        when (this) {
            R.id.inn_furniture_position_back -> Model3D.AxisPosition.BACK
            R.id.inn_furniture_position_center -> Model3D.AxisPosition.CENTER
            R.id.inn_furniture_position_front -> Model3D.AxisPosition.FRONT
            else -> throw IllegalArgumentException(
                "Could not find marcker center for " + getValue(
                    appContext, id
                )
            )
        }
    }

    // Resource id that the value resource [id] refers to.
    private fun getValue(context: Context, id: Int): Int {
        // resolveRefs = true follows reference chains, so resourceId is the final target id, not
        // the id of the value resource itself.
        val value = TypedValue()
        context.resources.getValue(id, value, true)
        return value.resourceId
    }

    // Float stored in the value resource [id].
    private fun getFloat(id: Int): Float {
        val value = TypedValue()
        // Reads the raw float of the resolved value. The resource must hold a float, so dimension
        // units are not applied here.
        appContext.resources.getValue(id, value, true)
        return value.float
    }

    override val mode3d: Mode3d
        get() = TODO("not implemented")

    companion object {
        // The activity is held statically so the permission requests can reach it. It must be set
        // by the host and cleared when the activity goes away, or it stays referenced.
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var activity: AppCompatActivity? = null
    }

    /**
     * Returns false when no activity is set. Otherwise it returns the helper's result, and the
     * callback shows a confirmation once access is granted.
     */
    override fun requestWriteStoragePermission(): Boolean = activity?.let {
        PermissionHelper.requestFileWritePermission(it) {
            // The localized text is preferred, and the plain resource string is used when no
            // localizer is installed or it returns null.
            val message = LocalizationHooks.resolver?.resolve(it, R.string.permission_granted_write_file_report)
                ?: it.getString(R.string.permission_granted_write_file_report)
            val toaster = ToasterHolder.imageProvider
            // When no toaster is registered, a plain long Toast is shown instead.
            if (toaster != null) {
                toaster.show(it, message, false)
            } else {
                Toast.makeText(it, message, Toast.LENGTH_LONG).show()
            }
        }
    } ?: false

    /**
     * Same pattern as requestWriteStoragePermission, for project files.
     */
    override fun ensureProjectWriteAccess(): Boolean {
        return activity?.let {
            PermissionHelper.requestProjectWritePermission(it) {
                val message = LocalizationHooks.resolver?.resolve(it, R.string.permission_granted_write_project)
                    ?: it.getString(R.string.permission_granted_write_project)
                val toaster = ToasterHolder.imageProvider
                if (toaster != null) {
                    toaster.show(it, message, false)
                } else {
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                }
            }
        } ?: false
    }

    /**
     * Same pattern as requestWriteStoragePermission, for screenshots.
     */
    override fun ensureScreenshotAccess(): Boolean {
        return activity?.let {
            PermissionHelper.requestScreenshotPermission(it) {
                val message = LocalizationHooks.resolver?.resolve(it, R.string.permission_granted_write_screenshot)
                    ?: it.getString(R.string.permission_granted_write_screenshot)
                val toaster = ToasterHolder.imageProvider
                if (toaster != null) {
                    toaster.show(it, message, false)
                } else {
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                }
            }
        } ?: false
    }

    /**
     * Same pattern as requestWriteStoragePermission, for the camera.
     */
    override fun requestCameraPermission(): Boolean = activity?.let {
        PermissionHelper.requestCameraPermission(it) {
            val message = LocalizationHooks.resolver?.resolve(it, R.string.permission_granted_camera_photo)
                ?: it.getString(R.string.permission_granted_camera_photo)
            val toaster = ToasterHolder.imageProvider
            if (toaster != null) {
                toaster.show(it, message, false)
            } else {
                Toast.makeText(it, message, Toast.LENGTH_LONG).show()
            }
        }
    } ?: false

    override fun clearActivityState() {
        // Does nothing when no activity is set.
        activity?.let(PlayStore::openStorePage)
    }

    override fun showMessage(message: String, isError: Boolean) {
        TODO("not implemented")
    }

    override fun projectExporter(): ProjectExporter = TODO("not implemented")

    override fun enableFeatures(vararg features: Configurator.Feature) {
        TODO("not implemented")
    }

    override fun catalogBrowser(): CatalogBrowser = TODO("not implemented")

    override fun showDialog(dialogType: DialogManager.DialogType) {
        TODO("not implemented")
    }

    override fun onFailure(error: Reports.Failure) {
    }

    override fun getDecimalPreference(preference: AppSettings.NumberKey): BigDecimal =
        TODO("not implemented")

    override fun showActionDialog(
        dialogType: DialogManager.DialogType,
        action: DialogAction?,
        cancelable: Boolean
    ) {
        TODO("not implemented")
    }

    override fun savePixmap(pixmap: Pixmap, folder: String?, fileName: String, notify: Boolean): File =
        TODO("not implemented")

    override fun lightingPreset(): LightingPreset = TODO("not implemented")

    override fun getBooleanPreference(preference: AppSettings.FlagKey): Boolean =
        TODO("not implemented")

    override fun alternateLightingPreset(): LightingPreset = TODO("not implemented")

    override fun savePixmapToFile(pixmap: Pixmap, file: File?, name: String?, notify: Boolean): File =
        TODO("not implemented")

    override fun getColorPreference(preference: AppSettings.ColorKey): Color =
        TODO("not implemented")

    override fun handleUri(uri: String?): Boolean = TODO("not implemented")

    override fun onLayoutChanged(screen: Rectangle?, view: Rectangle?, overlay: Rectangle?) {
        TODO("not implemented")
    }

    override fun isFullscreen(): Boolean = TODO("not implemented")

    override fun loadAsset(spec: AssetSpec?, vararg options: AssetSpec.Option): Asset =
        TODO("not implemented")

    override fun setSelectedIds(ids: List<String>) {}

    override fun refresh() {}

    // For WhitePageController.kt.
    /** Samples the device's sensors through the application context. */
    override fun createSensorManager(hub: SensorHub, vararg types: SensorType): SensorSampler =
        SensorSampler(appContext, hub, *types)
}
