/*
 * Answers the shared 3D configurator's questions about settings, error handling and permissions
 * from the Android side, computing most values again on each property read from app resources,
 * AppParameters entries or stored state. Value resources that refer to an id are resolved with
 * TypedValue and mapped by when expressions onto engine enums, with either a fallback or an
 * exception for unknown ids. wrapError turns HTTP and coded failures into wrapper types that
 * resolveErrorAction then maps onto an ErrorHandler policy, so the two agree on codes 403, 404 and
 * 500. Permission requests and the store page go through the companion's static activity, which
 * must be set before those calls, or they return false or do nothing. Typed preference lookups by
 * key read resource booleans, integers and colours, and a table covers flags that come from a
 * plain or inverted bool resource.
 */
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
import app.download.DownloadStateStore
import app.support.AppResources
import app.support.BugReportHelper
import com.talrerel.quadenix.android.TalrerelApplication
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
    /**
     * Initialised once with the adapter, so every read of store on the same adapter returns the
     * same Store instance.
     */
    override val store: ConfigStore = Store()
    /**
     * A getter rather than a stored value, but it always yields Dispatchers.Default, the shared
     * pool for CPU-bound coroutine work off the main thread.
     */
    override val dispatcher: CoroutineDispatcher
        get() = Dispatchers.Default
    /**
     * Rx work observed on this scheduler runs on the Android main thread, where UI updates must
     * happen.
     */
    override val scheduler: Scheduler
        get() = AndroidSchedulers.mainThread()
    /**
     * Read through AppParameters on every access instead of being cached in this adapter.
     */
    override val maxConfigurationCount: Int
        get() = AppParameters.getInt(appContext, "CONFIGURATION_MAX_COUNT")
    override val apiMode: ApiMode
        get() = ApiMode.TALREREL
    /**
     * Nullable because the selected entry's value may be null, so callers must handle a missing
     * overlay.
     */
    override val settings: ScreenshotOverlay?
        get() = ScreenshotOverlayConfigurator.getSelected(appContext).value
    override val contactType: ProjectSendMode
        get() = ProjectSendMode.MAIL
    /**
     * Built from three float resources in x, y, z order; a new Vector3 is made on each read, so a
     * caller may change the result without affecting later reads.
     */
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
    /**
     * x takes the height resource and y the width resource, so callers read the components in that
     * order.
     */
    override val whitePageSize: Vector2
        get() = Vector2(
            getFloat(R.dimen.inn_whitepage_size_height),
            getFloat(R.dimen.inn_whitepage_size_width)
        )
    /**
     * Converts a fixed 4 dp to pixels for the current display density and truncates: at density
     * 2.0 this is 8, and at 2.625 it is 10.5, which toInt turns into 10.
     */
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
    /**
     * True only when AR appears among the supported modes that AppParameters reports; the list is
     * queried again on each read.
     */
    override val supportsArMode: Boolean
        get() = AppParameters.getSupportedModes(appContext).contains(Mode3d.AR)

    /**
     * Chooses what the error handler does with a failure. Known terminal types get finalLogAction,
     * WrapperException gets retryLogAction, a coded 500 is logged and retried, and anything else
     * depends on whether the network is up. For example, a WrapperException with mayRetry true and
     * lastAttempt false yields RETRY. The same error on the last attempt yields LOG_AND_CONTINUE,
     * or DEBUG_LOG_AND_CONTINUE while debug downloading is on.
     */
    override fun resolveErrorAction(
        throwable: Throwable?,
        mayRetry: Boolean,
        lastAttempt: Boolean
    ): ErrorHandler.ErrorPolicy {
        // Policy for failures that retrying cannot cure. It is ERROR when retrying is not allowed;
        // otherwise the handler logs and goes on, using the debug variant while debug downloads
        // are enabled.
        val finalLogAction = when {
            !mayRetry -> ErrorHandler.ErrorPolicy.ERROR
            ModelConfiguration.isDebugDownloadEnabled -> ErrorHandler.ErrorPolicy.DEBUG_LOG_AND_CONTINUE
            else -> ErrorHandler.ErrorPolicy.LOG_AND_CONTINUE
        }
        // Like finalLogAction, but keeps retrying until lastAttempt is true, so only the last
        // attempt falls back to logging and continuing.
        val retryLogAction = when {
            !mayRetry -> ErrorHandler.ErrorPolicy.ERROR
            !lastAttempt -> ErrorHandler.ErrorPolicy.RETRY
            ModelConfiguration.isDebugDownloadEnabled -> ErrorHandler.ErrorPolicy.DEBUG_LOG_AND_CONTINUE
            else -> ErrorHandler.ErrorPolicy.LOG_AND_CONTINUE
        }
        return when {
            // A CodedWrapperException counts as terminal here only for code 404; other codes fall
            // through to the else branch. A null throwable matches none of these checks and ends
            // in the network test below.
            throwable is BadVersionException ||
                throwable is MessageException ||
                throwable is ThrowableWrapper ||
                (throwable is CodedWrapperException && throwable.code == 404) ||
                throwable is TypedException ||
                throwable is StrictTypeException ||
                throwable is SQLiteConstraintException -> finalLogAction
            // wrapError produces this type for non-download 500 responses, so those are retried
            // until the last attempt.
            throwable is WrapperException -> retryLogAction
            else -> {
                if (throwable is CodedWrapperException) {
                    if (throwable.code == 404) return finalLogAction
                    // A coded 500 is logged and treated like a WrapperException; any other code
                    // goes on to the network check.
                    if (throwable.code == 500) {
                        Log.e("CacheService", "Server error", throwable)
                        return retryLogAction
                    }
                }
                // This fallback does not look at mayRetry or lastAttempt: with a connection the
                // answer is RETRY even on the last attempt, and without one it is ERROR.
                if (NetworkHelper.isNetworkAvailable(appContext)) {
                    ErrorHandler.ErrorPolicy.RETRY
                } else {
                    ErrorHandler.ErrorPolicy.ERROR
                }
            }
        }
    }

    /**
     * Writes to the log only when withStackTrace is true, passing the throwable so its stack trace
     * is kept; otherwise the error is not logged here.
     */
    override fun logError(error: Throwable, withStackTrace: Boolean) {
        if (withStackTrace) {
            Log.e("BrightloomError", error.localizedMessage, error)
        }
    }

    /**
     * Always throws IllegalStateException and never returns normally, so callers can treat the
     * call as the end of their path.
     */
    override fun throwNotStarted() {
        throw IllegalStateException("Cannot load something in the Brightloom configurator without starting it first")
    }

    /**
     * Normalises a failure by its status code before resolveErrorAction sees it. The code comes
     * from an HttpException or a CodedWrapperException and is 0 for anything else, including null,
     * which is then returned unchanged. 403 and 404 are logged as download failures, and 500 as a
     * server error.
     */
    override fun wrapError(
        throwable: Throwable?,
        isDownload: Boolean,
        fromApplication: Boolean
    ): Throwable? {
        val isHttpError = throwable is HttpException
        val code = when (throwable) {
            is HttpException -> throwable.code()
            is CodedWrapperException -> throwable.code
            else -> 0
        }
        return when (code) {
            // Wrapped as ThrowableWrapper, which resolveErrorAction treats as terminal, so a 403
            // passed through both methods never gets RETRY.
            403 -> {
                Log.e("CacheService", "Failed to download file", throwable)
                ThrowableWrapper(throwable)
            }
            404 -> {
                // An HttpException 404 becomes CodedWrapperException(404), which
                // resolveErrorAction maps to finalLogAction; a throwable that already carries code
                // 404 is kept as it is.
                val error = if (isHttpError) {
                    CodedWrapperException(code, throwable)
                } else {
                    throwable
                }
                Log.e("CacheService", "Failed to download file", error)
                error
            }
            500 -> {
                // Only downloads turn an HttpException into CodedWrapperException(500), which
                // resolveErrorAction logs and retries; for other calls the original error is kept
                // and wrapped below.
                val error = if (isHttpError && isDownload) {
                    CodedWrapperException(code, throwable)
                } else {
                    throwable
                }
                Log.e("CacheService", "Server error", error)
                // A non-download 500 error becomes a WrapperException, which resolveErrorAction
                // maps to retryLogAction.
                if (!isDownload) {
                    WrapperException(error)
                } else {
                    error
                }
            }
            else -> throwable
        }
    }

    /**
     * The stored integer indexes RendererQuality in declaration order, and a value at or past the
     * number of constants falls back to HIGH. For example, if there were three constants, a stored
     * 5 gives HIGH while 1 gives the second constant. Only the upper bound is checked before
     * indexing.
     */
    override val rendererQuality: ServiceLocator.RendererQuality
        get() = AppParameters.getInt(appContext, "RENDERER_QUALITY")
            .let {
                if (it >= ServiceLocator.RendererQuality.values().size) {
                    ServiceLocator.RendererQuality.HIGH
                } else {
                    ServiceLocator.RendererQuality.values()[it]
                }
            }

    /**
     * Uses the same indexing as rendererQuality, but an out-of-range value falls back to MEDIUM.
     */
    override val cameraSensitivity: TrackballController.Quality
        get() = AppParameters.getInt(appContext, "RENDERER_CAMERA_SENSIBILITY")
            .let {
                if (it >= TrackballController.Quality.values().size) {
                    TrackballController.Quality.MEDIUM
                } else {
                    TrackballController.Quality.values()[it]
                }
            }

    override val cameraAnimationMode: CameraController.SmoothingLevel
        get() = getValue(appContext, R.id.inn_configurator_camera_animation_mode_value).let {
            // The value resource refers to one of the mode ids. An id matching none of them is
            // treated like the full mode, so FULL is also the default.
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

    /**
     * The user's selected dimension setting, which may be null; defaultRenderSettings gives the
     * one named by the resources instead.
     */
    override val renderSettings: DimensionConfig?
        get() = DimensionConfigurator.getSelected(appContext).value

    /**
     * Resolves the resource id stored in inn_dimension_mode and lets DimensionConfigurator turn it
     * into a config, which may be null.
     */
    override val defaultRenderSettings: DimensionConfig?
        get() = DimensionConfigurator.fromResourceId(getValue(appContext, R.id.inn_dimension_mode))

    /**
     * Each axis reads its own value resource and maps it through getForm, which throws for an id
     * that is not back, center or front.
     */
    override val xAxisPosition: Model3D.AxisPosition
        get() = getForm(R.id.inn_furniture_position_x_value)
    override val yAxisPosition: Model3D.AxisPosition
        get() = getForm(R.id.inn_furniture_position_y_value)
    override val zAxisPosition: Model3D.AxisPosition
        get() = getForm(R.id.inn_furniture_position_z_value)
    override val markerCenter: Model3D.MarkerCenter
        get() = getValue(appContext, R.id.inn_marker_position_value).run {
            // Maps the referenced id onto one of nine marker positions. Any other id throws
            // IllegalArgumentException, and building the message resolves the resource a second
            // time to show the id.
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
     * Public helper that turns the id referenced by the value resource into BACK, CENTER or FRONT.
     * An unknown id throws IllegalArgumentException, so the axis resources must point at one of
     * those three ids.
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
        val value = TypedValue()
        // resolveRefs is true, so references are followed, and callers compare the resulting
        // resourceId with R.id constants.
        context.resources.getValue(id, value, true)
        return value.resourceId
    }

    // Float stored in the value resource [id].
    private fun getFloat(id: Int): Float {
        val value = TypedValue()
        // Returns the float field of the resolved value, so the resource has to be stored as a
        // plain float for the number to be meaningful.
        appContext.resources.getValue(id, value, true)
        return value.float
    }

    override val mode3d: Mode3d
        get() = TODO("not implemented")

    companion object {
        // Static handle to the current activity, set outside this class. The permission and
        // store-page methods use it and return false or do nothing while it is null. The lint
        // warning about holding a Context in a static field is suppressed.
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var activity: AppCompatActivity? = null

        /** The flags read from a bool resource, each with whether the resource says the opposite. */
        private val FLAG_RESOURCES = mapOf(
            AppSettings.FlagKey.ARE_ACCESSORY_SECTIONS_ENABLED to (R.bool.hide_accessory_sections to true),
            AppSettings.FlagKey.ARE_DATASHEET_WEB_LINKS_ENABLED to (R.bool.hide_datasheet_web_links to true),
            AppSettings.FlagKey.ARE_PRICES_ENABLED to (R.bool.hide_prices to true),
            AppSettings.FlagKey.ARE_PROJECTS_ENABLED to (R.bool.hide_projects to true),
            AppSettings.FlagKey.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT to (R.bool.close_toolbox_on_configuration_event to false),
            AppSettings.FlagKey.DISABLE_POI_MOBILITY to (R.bool.disable_poi_mobility to false),
            AppSettings.FlagKey.DISPLAY_ACCESSORIES_IN_RECAP to (R.bool.display_accessories_in_recap to false),
            AppSettings.FlagKey.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP to (R.bool.display_accessories_before_shades_in_recap to false),
            AppSettings.FlagKey.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN to (R.bool.enable_configurator_fullscreen_catalog to false),
            AppSettings.FlagKey.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN to (R.bool.enable_part_chooser_fullscreen to false),
            AppSettings.FlagKey.DISPLAY_DIMENSIONS_IN_METERS to (R.bool.inn_display_dimensions_in_meters to false),
            AppSettings.FlagKey.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP to (R.bool.display_non_configurable_shades_in_recap to false),
            AppSettings.FlagKey.DISPLAY_RATING_POP_UP_WHEN_ENGAGED to (R.bool.display_rating_popup_when_engaged to false),
            AppSettings.FlagKey.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS to (R.bool.display_shade_categories_in_choosers to false),
            AppSettings.FlagKey.DISPLAY_SHADE_FAMILY_IN_CHOOSERS to (R.bool.display_shade_family_in_choosers to false),
            AppSettings.FlagKey.DISPLAY_SHADE_REF_IN_CHOOSERS to (R.bool.display_shade_reference_in_choosers to false),
            AppSettings.FlagKey.ENABLE_ADVANCED_SELECTION_EFFECT to (R.bool.enable_advanced_selection_effect to false),
            AppSettings.FlagKey.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE to (R.bool.enable_apply_everywhere_shade_toggle to false),
            AppSettings.FlagKey.ENABLE_ALIGNMENT_FROM_BEHIND to (R.bool.enable_alignment_from_behind to false),
            AppSettings.FlagKey.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING to (R.bool.configurator_enable_approximative_accessory_matching to false),
            AppSettings.FlagKey.ENABLE_AUTOMATIC_TESTS to (R.bool.has_automatic_tests to false),
            AppSettings.FlagKey.ENABLE_CAMERA_COLLISION to (R.bool.enable_camera_collision to false),
            AppSettings.FlagKey.ENABLE_CATALOG_ACCESS_CHOOSER to (R.bool.enable_catalog_access_chooser to false),
            AppSettings.FlagKey.ENABLE_CATALOG_OPENING_HINT to (R.bool.enable_configurator_catalog_opening_hint to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_ALBUM to (R.bool.enable_configurator_album to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_BANNER_RECAP to (R.bool.enable_configurator_top_recap_banner to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_BOTTOM_UI to (R.bool.configurator_menu_bottom_ui to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_BOOKMARKS to (R.bool.configurator_button_bookmarks to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_DATASHEET to (R.bool.configurator_button_datasheet to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS to (R.bool.enable_configurator_dimensions_orientation to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_FURNITURE_REPLACE to (R.bool.configurator_button_furniture_replace to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_IN_APP_CONFIG to (R.bool.enable_configurator_in_app_configuration to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_IN_APP_POI to (R.bool.enable_configurator_in_app_poi to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG to (R.bool.enable_configurator_in_app_separated_configuration to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_NAVIGATION to (R.bool.configurator_menu_navigation to false),
            AppSettings.FlagKey.ENABLE_CONFIGURATOR_VIDEOS to (R.bool.configurator_button_videos to false),
            AppSettings.FlagKey.ENABLE_DIRECT_SEND_WITHOUT_RECAP to (R.bool.direct_send_whitout_recap to false),
            AppSettings.FlagKey.ENABLE_ECOLIX_APIS to (R.bool.enable_ecolix_apis to false),
            AppSettings.FlagKey.ENABLE_FLOOR_LAYOUT_GENERATION to (R.bool.enable_configurator_floor_layout_generation to false),
            AppSettings.FlagKey.ENABLE_FURNITURE_ADJUSTMENT to (R.bool.enable_furniture_adjustment to false),
            AppSettings.FlagKey.ENABLE_INTRODUCTIVE_VIDEO to (R.bool.video_enabled to false),
            AppSettings.FlagKey.ENABLE_LAST_FURNITURE_DELETION to (R.bool.enable_configurator_last_furniture_deletion to false),
            AppSettings.FlagKey.ENABLE_MAGNETISM to (R.bool.enable_magnetism to false),
            AppSettings.FlagKey.ENABLE_MULTI_SELECTION to (R.bool.configurator_button_multiselection to false),
            AppSettings.FlagKey.ENABLE_POIC_AT_STARTUP to (R.bool.enable_poic_at_startup to false),
            AppSettings.FlagKey.ENABLE_POIC_BUTTON to (R.bool.configurator_button_poic to false),
            AppSettings.FlagKey.ENABLE_PROJECT_SAVING_AUTOMATIC to (R.bool.enable_automatic_project_saving to false),
            AppSettings.FlagKey.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT to (R.bool.enable_project_saving_prompt_single_product to false),
            AppSettings.FlagKey.ENABLE_PROJECT_SIMPLIFIED_CREATION to (R.bool.enable_project_simplified_creation to false),
            AppSettings.FlagKey.ENABLE_SCENE_SCALE to (R.bool.enable_scene_scale to false),
            AppSettings.FlagKey.ENABLE_SELECTION_GRID to (R.bool.enable_selection_grid to false),
            AppSettings.FlagKey.ENABLE_SHADE_CHANGE_ON_MULTISELECTION to (R.bool.enable_shade_change_on_multiselection to false),
            AppSettings.FlagKey.ENABLE_SHADE_SPRINGBOARD to (R.bool.enable_shade_chooser_springboard to false),
            AppSettings.FlagKey.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION to (R.bool.enable_systematic_update_suggestion to false),
            AppSettings.FlagKey.ENABLE_THEME_BUTTON to (R.bool.configurator_button_themes to false),
            AppSettings.FlagKey.ENABLE_THEME_SEARCH to (R.bool.enable_theme_chooser_search to false),
            AppSettings.FlagKey.ENTER_CONFIG_WITH_LONG_PRESS to (R.bool.enter_config_with_long_press to false),
            AppSettings.FlagKey.HIDE_EMPTY_CATEGORIES to (R.bool.hide_empty_categories to false),
            AppSettings.FlagKey.HIDE_PARTS_TARGETS to (R.bool.hide_parts_targets to false),
            AppSettings.FlagKey.HIDE_PRICE_DETAILS to (R.bool.hide_price_details to false),
            AppSettings.FlagKey.HIDE_THEME_WITHOUT_PRICE to (R.bool.hide_themes_without_prices to false),
            AppSettings.FlagKey.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE to (R.bool.ignore_non_overridable_zone_for_price to false),
            AppSettings.FlagKey.IS_A_SMARTPHONE to (R.bool.is_tablet to true),
            AppSettings.FlagKey.IS_CART_ENABLED to (R.bool.disable_cart to true),
            AppSettings.FlagKey.IS_I3DB_ENABLED to (R.bool.disable_i3db to true),
            AppSettings.FlagKey.LINK_SHADE_PRICE_TO_FURNITURE_OPTION to (R.bool.link_shade_price_to_furniture_option to false),
            AppSettings.FlagKey.SCREENSHOT_GENERATOR_ENABLED to (R.bool.use_screenshot_generation to false),
            AppSettings.FlagKey.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT to (R.bool.sort_recap_accessories_left_to_right to false),
        )
    }

    /**
     * Asks for file write permission through the static activity and returns PermissionHelper's
     * answer, or false when no activity is set. When permission is granted, the callback shows a
     * message through the image toaster if one is registered, and otherwise through a long Android
     * Toast.
     */
    override fun requestWriteStoragePermission(): Boolean = activity?.let {
        PermissionHelper.requestFileWritePermission(it) {
            // A localization resolver, if present, may supply the text; otherwise the plain string
            // resource is used.
            val message = LocalizationHooks.resolver?.resolve(it, R.string.permission_granted_write_file_report)
                ?: it.getString(R.string.permission_granted_write_file_report)
            val toaster = ToasterHolder.imageProvider
            if (toaster != null) {
                toaster.show(it, message, false)
            } else {
                Toast.makeText(it, message, Toast.LENGTH_LONG).show()
            }
        }
    } ?: false

    /**
     * Same flow as requestWriteStoragePermission, for writing projects, with its own grant
     * message.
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
     * Same flow again, for saving screenshots, with the screenshot grant message.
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
     * Same flow for the camera permission used for photos.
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

    /**
     * Hands the current activity to PlayStore.openStorePage; with no activity set, nothing
     * happens.
     */
    override fun clearActivityState() {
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

    /** Numbers: the app's integer resources, or the user's stored screenshot and zoom settings. */
    override fun getDecimalPreference(preference: AppSettings.NumberKey): BigDecimal = when (preference) {
        // The when is an expression over an enum without else, so every NumberKey must be handled
        // here for the code to compile. Integer resources go through integer(), which gives whole
        // BigDecimal values.
        AppSettings.NumberKey.CAMERA_FLOOR_HEIGHT -> integer(R.integer.configurator_camera_floor_height)
        AppSettings.NumberKey.CAMERA_FOV_FACTOR -> integer(R.integer.configurator_camera_fov_factor)
        // BigDecimal(Double) keeps the float's exact binary value, so a stored 1.1f becomes
        // 1.10000002384185791015625 rather than 1.1.
        AppSettings.NumberKey.CAMERA_INITIAL_POSITION_FACTOR ->
            BigDecimal(AppParameters.getFloat(appContext, "CONFIGURATOR_INITIAL_ZOOM").toDouble())
        AppSettings.NumberKey.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL -> integer(R.integer.configurator_camera_angle_horizontal)
        AppSettings.NumberKey.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL -> integer(R.integer.configurator_camera_angle_vertical)
        // The fraction resource's float is converted through toString, which keeps the short
        // decimal form, so 1.1f gives exactly 1.1, unlike the zoom factor above.
        AppSettings.NumberKey.CONFIGURATOR_SELECTION_EFFECT_SCALE -> TypedValue().let {
            appContext.resources.getValue(R.fraction.inn_configurator_selection_effect_scale, it, true)
            BigDecimal(it.float.toString())
        }
        // Uses the platform's long animation time resource, in milliseconds, rather than an app
        // value.
        AppSettings.NumberKey.CONFIGURATOR_TOOLBOX_ANIM_DURATION -> integer(android.R.integer.config_longAnimTime)
        AppSettings.NumberKey.DAYS_BEFORE_OUTDATED_CACHE -> integer(R.integer.days_before_outdated_cache)
        AppSettings.NumberKey.DAYS_BEFORE_REFRESH_SUGGESTION -> integer(R.integer.days_before_cache_refresh_suggestion)
        AppSettings.NumberKey.DEMO_ROTATION_DELAY -> integer(R.integer.configurator_demo_rotation_delay)
        AppSettings.NumberKey.DEMO_ROTATION_TIME_1_TURN -> integer(R.integer.configurator_demo_time_for_1_turn)
        // These output parameters are integers from AppParameters, so the values have no
        // fractional part.
        AppSettings.NumberKey.RALRALIX_FOV_FACTOR -> BigDecimal(AppParameters.getInt(appContext, "RALRALIX_FOV_FACTOR"))
        AppSettings.NumberKey.RALRALIX_SIZE_HEIGHT -> BigDecimal(AppParameters.getInt(appContext, "RALRALIX_OUTPUT_HEIGHT"))
        AppSettings.NumberKey.RALRALIX_SIZE_WIDTH -> BigDecimal(AppParameters.getInt(appContext, "RALRALIX_OUTPUT_WIDTH"))
        AppSettings.NumberKey.RALRALIX_VIEW_ANGLE_HORIZONTAL ->
            BigDecimal(AppParameters.getInt(appContext, "RALRALIX_VIEW_ANGLE_HORIZONTAL"))
        AppSettings.NumberKey.RALRALIX_VIEW_ANGLE_VERTICAL ->
            BigDecimal(AppParameters.getInt(appContext, "RALRALIX_VIEW_ANGLE_VERTICAL"))
    }

    /**
     * Widens the resource integer to Long for BigDecimal.valueOf, so the result has scale 0; for
     * example, 90 becomes 90.
     */
    private fun integer(id: Int) = BigDecimal.valueOf(appContext.resources.getInteger(id).toLong())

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

    /**
     * Flags: most are the app's bool resources (some named for the opposite, "hide" or "disable");
     * the others are the user's stored choices or the app's state.
     */
    override fun getBooleanPreference(preference: AppSettings.FlagKey): Boolean = when (preference) {
        // The keys listed here are computed directly. Every other key falls to the final branch,
        // which looks it up in FLAG_RESOURCES and returns bool(id) != negated. For example,
        // hide_prices true gives ARE_PRICES_ENABLED as true != true, which is false, and is_tablet
        // true gives IS_A_SMARTPHONE false. A key found in neither place makes getValue throw
        // NoSuchElementException.
        AppSettings.FlagKey.ENABLE_ANTIALIAS -> AppParameters.getBoolean(appContext, "ANTIALIAS_ACTIVATION")
        // On only when the resource enables auto help and the stored NEVER_DISPLAY_AUTO_HELP_IN_AR
        // choice is not set.
        AppSettings.FlagKey.ENABLE_AUTO_HELP_IN_AR -> bool(R.bool.enable_configurator_auto_help_in_ar) &&
            !AppParameters.getBoolean(appContext, "NEVER_DISPLAY_AUTO_HELP_IN_AR")
        // During automatic testing the tester's own switch decides; the !! throws if testing is
        // reported as enabled while no tester is set.
        AppSettings.FlagKey.ENABLE_CACHED_JSON -> if (TalrerelApplication.isAutomaticTestingEnabled()) {
            TalrerelApplication.automaticTester!!.isEnabled
        } else {
            // Outside tests, cached JSON is on when either resource is true.
            bool(R.bool.use_cached_json) || bool(R.bool.is_public_app)
        }
        // Needs both the resource flag and a non-blank sentence_price_info text, so an empty or
        // whitespace-only string keeps the popup off.
        AppSettings.FlagKey.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP -> bool(R.bool.enable_configurator_sentence_price_info) &&
            appContext.getString(R.string.sentence_price_info).isNotBlank()
        // Follows BugReportHelper.restartPending rather than a resource, so the result tracks that
        // state at each read.
        AppSettings.FlagKey.ENABLE_DEBUG_DOWNLOAD -> BugReportHelper.restartPending
        // The direct sender is on unless its style is "disabled" (DirectSenderStyles reads the same value).
        AppSettings.FlagKey.ENABLE_DIRECT_SEND -> TypedValue().let {
            appContext.resources.getValue(R.id.direct_sender_style_value, it, true)
            it.resourceId != R.id.direct_sender_style_disabled
        }
        AppSettings.FlagKey.ENABLE_INTERNAL_SCREENSHOTS -> true
        AppSettings.FlagKey.ENABLE_STORE_MODE -> AppParameters.getBoolean(appContext, "STORE_MODE")
        // True only when the download state store is active and has the configurator screen flag
        // set.
        AppSettings.FlagKey.NEEDS_3D_TUTORIAL -> DownloadStateStore.isActive(appContext) &&
            DownloadStateStore.isFlagSet(appContext, "CONFIGURATOR_SCREEN_ID")
        AppSettings.FlagKey.NEEDS_VUFORIA_DATA -> false
        // Transparent screenshots require the screenshot generator resource to be on as well as
        // the stored transparency parameter.
        AppSettings.FlagKey.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS -> bool(R.bool.use_screenshot_generation) &&
            AppParameters.getBoolean(appContext, "RALRALIX_OUTPUT_TRANSPARENT")
        else -> FLAG_RESOURCES.getValue(preference).let { (id, negated) -> bool(id) != negated }
    }

    /**
     * Reads a bool resource for the current configuration; both the explicit branches and the
     * FLAG_RESOURCES fallback use it.
     */
    private fun bool(id: Int) = appContext.resources.getBoolean(id)

    override fun alternateLightingPreset(): LightingPreset = TODO("not implemented")

    override fun savePixmapToFile(pixmap: Pixmap, file: File?, name: String?, notify: Boolean): File =
        TODO("not implemented")

    /** Colours: the app's colour resources. */
    override fun getColorPreference(preference: AppSettings.ColorKey): Color = AppResources.toGdxColor(
        appContext,
        when (preference) {
            // Each ColorKey maps to one colour resource id, which AppResources.toGdxColor converts
            // to a libGDX Color. The when has no else, so a new key must be added here for the
            // code to compile.
            AppSettings.ColorKey.POIC_ADD_BACK -> R.color.poic_add_back_color
            AppSettings.ColorKey.POIC_ADD_FRONT -> R.color.poic_add_front_color
            AppSettings.ColorKey.POIC_CONFIG_BACK -> R.color.poic_config_back_color
            AppSettings.ColorKey.POIC_CONFIG_FRONT -> R.color.poic_config_front_color
            AppSettings.ColorKey.POIC_SELECT_BACK -> R.color.poic_select_back_color
            AppSettings.ColorKey.POIC_SELECT_FRONT -> R.color.poic_select_front_color
            AppSettings.ColorKey.POIC_SHADE_BACK -> R.color.poic_shade_back_color
            AppSettings.ColorKey.POIC_SHADE_FRONT -> R.color.poic_shade_front_color
            AppSettings.ColorKey.POINT_CLOUD -> R.color.color_control_activated
            AppSettings.ColorKey.SELECTION -> R.color.selection_color
        },
    )

    override fun handleUri(uri: String?): Boolean = TODO("not implemented")

    override fun onLayoutChanged(screen: Rectangle?, view: Rectangle?, overlay: Rectangle?) {
        TODO("not implemented")
    }

    override fun isFullscreen(): Boolean = TODO("not implemented")

    override fun loadAsset(spec: AssetSpec?, vararg options: AssetSpec.Option): Asset =
        TODO("not implemented")

    /**
     * Selected ids are ignored by this adapter.
     */
    override fun setSelectedIds(ids: List<String>) {}

    override fun refresh() {}

    // For WhitePageController.kt.
    /** Samples the device's sensors through the application context. */
    override fun createSensorManager(hub: SensorHub, vararg types: SensorType): SensorSampler =
        SensorSampler(appContext, hub, *types)

    // For SenderController.
    /** The quote style of the resources (`quote_style_value`), as ConfiguratorDelegate reads it. */
    override fun tradocModel(): app.project.model.ProjectTypes.ProjectKind {
        val value = TypedValue()
        appContext.resources.getValue(R.id.quote_style_value, value, true)
        // resourceId is compared with the quote style ids, and any other style yields
        // CONFIGURATION_FULL.
        return when (value.resourceId) {
            R.id.quote_style_spi -> app.project.model.ProjectTypes.ProjectKind.SPI_PROJECT
            R.id.quote_style_ecolix_configuration_reference -> app.project.model.ProjectTypes.ProjectKind.CONFIGURATION_REFERENCE
            else -> app.project.model.ProjectTypes.ProjectKind.CONFIGURATION_FULL
        }
    }
}
