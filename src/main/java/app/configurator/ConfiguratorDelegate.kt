/*
 * Supplies the shared configurator engine with Android-side settings and services. Most getters
 * read boolean, integer, color, fraction or id-reference resources and map them onto engine enums,
 * and a few read stored AppParameters values. The companion builds the instance from a Context,
 * and hosting screens attach themselves with setActivity and detach with clearActivity. The
 * activity, view and presenter fields then decide which calls can act: toasts, dialogs, reports
 * and feature options are dropped without their target, while launching and asset loading throw.
 * Screenshots are written through PixmapSaver, and crash data goes to Firebase Crashlytics when it
 * is enabled.
 */
package app.configurator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.BoolRes
import androidx.annotation.IdRes
import androidx.annotation.IntegerRes
import androidx.appcompat.app.AppCompatActivity
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.google.android.gms.internal.measurement.zzds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.LinkActivity
import com.talrerel.quadenix.android.activities.VisualizationActivityLandscape
import com.talrerel.quadenix.android.activities.VisualizationActivityPortrait
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.visualization.ar.FadeSwapRunnable
import app.cart.controller.MainScreenFragment
import app.cart.controller.WaitingDialogDismisser
import app.cart.controller.WaitingDialogShower
import app.activities.base.BaseActivity
import app.activities.base.VisualizationActivityBase
import app.support.PixmapSaver
import app.support.BugReportHelper
import app.support.AppResources
import app.support.DirectSenderStyles
import app.support.UrlOpener
import app.download.DownloadStateStore
import app.configurator.model.DialogManager
import app.project.actions.ProjectSendMode
import app.project.model.ProjectTypes
import app.crash.report.CrashReporter
import app.configuration.bridge.LoadDepth
import app.text.util.CommonUtils
import com.talrerel.quadenix.core.utils.callbacks.Callback
import app.cache.ParameterizedLazy
import app.settings.AppSettings
import app.suite.shared.core.base.config.Configurator
import app.poi.controller.UiSettings
import com.talrerel.quadenix.android.optimumvariance.R.string as PermissionStrings
import app.localization.LocalizationHooks
import app.android.ConfiguratorAdapter
import permission.PermissionHelper
import app.secure.prefs.AppParameters
import app.suite.shared.assets.loading.Asset
import app.suite.shared.assets.loading.AssetSpec as AssetType
import app.asset.ActivityAsset
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so instances come only through the companion, which hands the
 * constructor reference to ParameterizedLazy together with the Context.
 */
class ConfiguratorDelegate private constructor(
	private val context: Context
) : ConfiguratorAdapter(context) {

	/**
	 * Assigned from outside this class. Its presence is what `enabled` reports, and dialogs,
	 * viewport sizing and the readiness check all go through it.
	 */
	var presenter: MainScreenFragment? = null
	/**
	 * Set by setActivity only when the activity is a BaseActivity. Error reports, feature options
	 * and pause handling go to it first.
	 */
	var view: BaseActivity? = null
	/**
	 * Written only by the companion's setActivity and clearActivity. Toasts, URL opening, asset
	 * loading and the configurator launch all need it.
	 */
	private var activity: Activity? = null

	/**
	 * True when no presenter is attached. With a presenter that cannot go back, this throws.
	 * Otherwise it is false only while an overlay checkbox exists and is unchecked.
	 */
	val isReady: Boolean
		get() = this.presenter?.let { presenter ->
			if (!presenter.canGoBack()) throw IllegalStateException("The controller is not ready")
			val views = presenter.overlayState.views
			val checkBox = views.checkBox
			if (checkBox != null && !checkBox.isChecked) {
				// Posts the overlay fade onto the container's queue rather than running it now,
				// and reports not ready for this call; the container is expected to be set
				// whenever the checkbox is.
				views.container!!.post(FadeSwapRunnable(presenter.overlayState))
				return false
			}
			return true
		} ?: true

	/**
	 * Reads which id the api_mode_value resource references, because getValue with resolveRefs
	 * true leaves the target id in resourceId.
	 */
	override val apiMode: ApiMode
		get() = if (this.context.resources.let { r ->
			val value = TypedValue()
			r.getValue(R.id.api_mode_value, value, true)
			// Any api_mode_value other than the homebyme id, including an unknown id, maps to
			// TALREREL.
			value.resourceId != R.id.api_mode_homebyme
		}) ApiMode.TALREREL else ApiMode.HOME_BY_ME

	/**
	 * Maps the quote_style_value reference to a project kind. An id outside the three listed ones
	 * throws IllegalArgumentException, so a new quote style needs a branch here.
	 */
	val unavailableComponent: ProjectTypes.ProjectKind
		get() = this.context.resources.let { r ->
			val value = TypedValue()
			r.getValue(R.id.quote_style_value, value, true)
			when (value.resourceId) {
				R.id.quote_style_spi -> ProjectTypes.ProjectKind.SPI_PROJECT
				R.id.quote_style_ecolix_configuration_full -> ProjectTypes.ProjectKind.CONFIGURATION_FULL
				R.id.quote_style_ecolix_configuration_reference -> ProjectTypes.ProjectKind.CONFIGURATION_REFERENCE
				else -> throw IllegalArgumentException("Unsuported quote style value")
			}
		}

	/**
	 * An unknown download_mode id falls back to ALL. In a public app any mode other than ALL is
	 * narrowed: for example, required_with_photos becomes REQUIRED_WITH_MINIMAL_DATA, while ALL
	 * stays ALL.
	 */
	override val unavailableView: LoadDepth
		get() = this.context.resources.let { r ->
			val value = TypedValue()
			r.getValue(R.id.download_mode, value, true)
			when (value.resourceId) {
				R.id.download_mode_all -> LoadDepth.ALL
				R.id.download_mode_required_only -> LoadDepth.REQUIRED
				R.id.download_mode_required_with_minimal_data -> LoadDepth.REQUIRED_WITH_MINIMAL_DATA
				R.id.download_mode_required_with_photos -> LoadDepth.REQUIRED_WITH_PHOTOS
				else -> LoadDepth.ALL
			}
		}.let { downloadMode ->
			if (this.getBooleanResource(R.bool.is_public_app) && downloadMode != LoadDepth.ALL) {
				return@let LoadDepth.REQUIRED_WITH_MINIMAL_DATA
			} else {
				return@let downloadMode
			}
		}

	/**
	 * Built from the modular pair of display and toolbar resources; the standard variant below
	 * differs only in the resource ids.
	 */
	override val modularToolbarConfig: UiSettings
		get() = this.buildDisplayConfiguration(
			R.id.configuration_display_modular_value,
			R.id.configuration_toolbar_display_modular_value
		)

	override val standardToolbarConfig: UiSettings
		get() = this.buildDisplayConfiguration(
			R.id.configuration_display_value,
			R.id.configuration_toolbar_display_value
		)

	/**
	 * Returns false without trying when no activity is attached; otherwise the result is whatever
	 * UrlOpener reports.
	 */
	override fun handleUri(url: String?): Boolean = when (val ctx = this.activity) {
		null -> false
		else -> UrlOpener.openUrl(ctx, url)
	}

	/**
	 * Each constant's ordinal selects one source: a boolean resource, a stored AppParameters flag,
	 * or a fixed value. Adding or reordering constants shifts every mapping after that point, and
	 * an ordinal above 78 throws NoWhenBranchMatchedException.
	 */
	override fun getBooleanPreference(preference: AppSettings.FlagKey): Boolean =
		// Branches are indexed by the declaration order of BooleanSetting.
		when (preference.ordinal) {
			// The resources for ordinals 0 to 3 are phrased as "hide", so they are negated. A
			// hide_prices of true therefore answers false for ordinal 2.
			0 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_accessory_sections)
			1 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_datasheet_web_links)
			2 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_prices)
			3 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_projects)
			4 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.close_toolbox_on_configuration_event)
			5 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.disable_poi_mobility)
			6 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_accessories_in_recap)
			7 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_accessories_before_shades_in_recap)
			8 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_fullscreen_catalog)
			9 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_part_chooser_fullscreen)
			10 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.inn_display_dimensions_in_meters)
			11 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_non_configurable_shades_in_recap)
			12 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_rating_popup_when_engaged)
			13 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_shade_categories_in_choosers)
			14 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_shade_family_in_choosers)
			15 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.display_shade_reference_in_choosers)
			16 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_advanced_selection_effect)
			17 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_apply_everywhere_shade_toggle)
			18 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_alignment_from_behind)
			// Comes from stored parameters rather than resources, so it can change at run time
			// without a rebuild.
			19 -> AppParameters.getBoolean(
				this@ConfiguratorDelegate.context,
				"ANTIALIAS_ACTIVATION"
			)
			20 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_enable_approximative_accessory_matching)
			// Enabled only when the resource allows auto help and the stored
			// NEVER_DISPLAY_AUTO_HELP_IN_AR flag is not set.
			21 -> this@ConfiguratorDelegate.getBooleanResource(
				R.bool.enable_configurator_auto_help_in_ar
			) && !AppParameters.getBoolean(
				this@ConfiguratorDelegate.context,
				"NEVER_DISPLAY_AUTO_HELP_IN_AR"
			)
			22 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.has_automatic_tests)
			23 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_camera_collision)
			24 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_catalog_access_chooser)
			25 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_catalog_opening_hint)
			// During automatic testing the tester's own switch decides. Otherwise either
			// use_cached_json or is_public_app being true is enough.
			26 -> if (TalrerelApplication.isAutomaticTestingEnabled()) {
				TalrerelApplication.automaticTester!!.isEnabled
			} else {
				this@ConfiguratorDelegate.getBooleanResource(
					R.bool.use_cached_json
				) || this@ConfiguratorDelegate.getBooleanResource(R.bool.is_public_app)
			}
			27 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_album)
			28 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_top_recap_banner)
			29 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_menu_bottom_ui)
			30 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_bookmarks)
			31 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_datasheet)
			32 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_dimensions_orientation)
			33 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_furniture_replace)
			34 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_in_app_configuration)
			35 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_in_app_poi)
			36 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_in_app_separated_configuration)
			37 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_menu_navigation)
			// Needs both the resource switch and non-blank text from zzds.a0 for
			// sentence_price_info, so an empty translation turns the feature off.
			38 -> this@ConfiguratorDelegate.getBooleanResource(
				R.bool.enable_configurator_sentence_price_info
			) && !zzds.a0(
				this@ConfiguratorDelegate.context,
				R.string.sentence_price_info
			).isBlank()
			39 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_videos)
			// A live value from BugReportHelper, not a resource, so repeated calls may differ.
			40 -> BugReportHelper.restartPending
			41 -> DirectSenderStyles.isEnabled(this@ConfiguratorDelegate.context)
			42 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.direct_send_whitout_recap)
			43 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_ecolix_apis)
			44 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_floor_layout_generation)
			45 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_furniture_adjustment)
			// Fixed answers: ordinal 46 always yields true and ordinal 75 always yields false,
			// whatever the resources say.
			46 -> true
			47 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.video_enabled)
			48 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_configurator_last_furniture_deletion)
			49 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_magnetism)
			50 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_multiselection)
			51 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_poic_at_startup)
			52 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_poic)
			53 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_automatic_project_saving)
			54 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_project_saving_prompt_single_product)
			55 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_project_simplified_creation)
			56 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_scene_scale)
			57 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_selection_grid)
			58 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_shade_change_on_multiselection)
			59 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_shade_chooser_springboard)
			60 -> AppParameters.getBoolean(
				this@ConfiguratorDelegate.context,
				"STORE_MODE"
			)
			61 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_systematic_update_suggestion)
			62 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.configurator_button_themes)
			63 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enable_theme_chooser_search)
			64 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.enter_config_with_long_press)
			65 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_empty_categories)
			66 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_parts_targets)
			67 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_price_details)
			68 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.hide_themes_without_prices)
			69 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.ignore_non_overridable_zone_for_price)
			// The flag is true on non-tablet builds, as is_tablet is negated here.
			70 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.is_tablet)
			71 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.disable_cart)
			72 -> !this@ConfiguratorDelegate.getBooleanResource(R.bool.disable_i3db)
			73 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.link_shade_price_to_furniture_option)
			// Both conditions are read from DownloadStateStore: the store must be active and the
			// CONFIGURATOR_SCREEN_ID flag set.
			74 -> DownloadStateStore.isActive(
				this@ConfiguratorDelegate.context
			) && DownloadStateStore.isFlagSet(
				this@ConfiguratorDelegate.context,
				"CONFIGURATOR_SCREEN_ID"
			)
			75 -> false
			76 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.use_screenshot_generation)
			// The transparent-output flag counts only when screenshot generation is enabled as
			// well.
			77 -> this@ConfiguratorDelegate.getBooleanResource(
				R.bool.use_screenshot_generation
			) && AppParameters.getBoolean(
				this@ConfiguratorDelegate.context,
				"RALRALIX_OUTPUT_TRANSPARENT"
			)
			78 -> this@ConfiguratorDelegate.getBooleanResource(R.bool.sort_recap_accessories_left_to_right)
			else -> throw NoWhenBranchMatchedException()
		}

	/**
	 * The when covers every ColorKey, so a new key fails to compile until it is given a color
	 * resource. The chosen resource is converted to an engine Color by AppResources.
	 */
	override fun getColorPreference(preference: AppSettings.ColorKey): Color =
		AppResources.toGdxColor(
			this@ConfiguratorDelegate.context, when (preference) {
				AppSettings.ColorKey.SELECTION -> R.color.selection_color
				AppSettings.ColorKey.POIC_ADD_BACK -> R.color.poic_add_back_color
				AppSettings.ColorKey.POIC_ADD_FRONT -> R.color.poic_add_front_color
				AppSettings.ColorKey.POIC_SHADE_BACK -> R.color.poic_shade_back_color
				AppSettings.ColorKey.POIC_SHADE_FRONT -> R.color.poic_shade_front_color
				AppSettings.ColorKey.POIC_CONFIG_BACK -> R.color.poic_config_back_color
				AppSettings.ColorKey.POIC_CONFIG_FRONT -> R.color.poic_config_front_color
				AppSettings.ColorKey.POIC_SELECT_BACK -> R.color.poic_select_back_color
				AppSettings.ColorKey.POIC_SELECT_FRONT -> R.color.poic_select_front_color
				AppSettings.ColorKey.POINT_CLOUD -> R.color.color_control_activated
			}
		)

	/**
	 * Integer resources become scale-zero BigDecimals, and stored parameters are read as ints or a
	 * float. An exhaustive when means each new NumberKey needs a branch.
	 */
	override fun getDecimalPreference(preference: AppSettings.NumberKey): BigDecimal =
		when (preference) {
			AppSettings.NumberKey.CAMERA_FLOOR_HEIGHT -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.configurator_camera_floor_height
			)
			AppSettings.NumberKey.CAMERA_FOV_FACTOR -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.configurator_camera_fov_factor
			)
			// BigDecimal(Double) keeps the float's exact binary value, so 1.1f yields
			// 1.10000002384185791015625 rather than 1.1.
			AppSettings.NumberKey.CAMERA_INITIAL_POSITION_FACTOR -> BigDecimal(
				AppParameters.getFloat(
					this@ConfiguratorDelegate.context,
					"CONFIGURATOR_INITIAL_ZOOM"
				).toDouble()
			)
			AppSettings.NumberKey.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.configurator_camera_angle_horizontal
			)
			AppSettings.NumberKey.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.configurator_camera_angle_vertical
			)
			AppSettings.NumberKey.CONFIGURATOR_SELECTION_EFFECT_SCALE -> {
				val resolvedValue = this@ConfiguratorDelegate.context.resources.let { rs ->
					val decimal = TypedValue()
					rs.getValue(R.fraction.inn_configurator_selection_effect_scale, decimal, true)
					decimal.float
				}
				// Going through the float's string gives the short decimal form, so 1.1f becomes
				// exactly 1.1.
				BigDecimal(resolvedValue.toString())
			}
			// Uses the platform's config_longAnimTime, not an app resource, so the duration
			// follows the device's framework value.
			AppSettings.NumberKey.CONFIGURATOR_TOOLBOX_ANIM_DURATION -> this@ConfiguratorDelegate.getIntegerResource(
				android.R.integer.config_longAnimTime
			)
			AppSettings.NumberKey.DAYS_BEFORE_OUTDATED_CACHE -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.days_before_outdated_cache
			)
			AppSettings.NumberKey.DAYS_BEFORE_REFRESH_SUGGESTION -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.days_before_cache_refresh_suggestion
			)
			AppSettings.NumberKey.DEMO_ROTATION_DELAY -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.configurator_demo_rotation_delay
			)
			AppSettings.NumberKey.DEMO_ROTATION_TIME_1_TURN -> this@ConfiguratorDelegate.getIntegerResource(
				R.integer.configurator_demo_time_for_1_turn
			)
			// The four RALRALIX size and angle values and the FOV factor are stored integers, so
			// the settings screen can change them without touching resources.
			AppSettings.NumberKey.RALRALIX_SIZE_HEIGHT -> BigDecimal(
				AppParameters.getInt(
					this@ConfiguratorDelegate.context,
					"RALRALIX_OUTPUT_HEIGHT"
				)
			)
			AppSettings.NumberKey.RALRALIX_SIZE_WIDTH -> BigDecimal(
				AppParameters.getInt(
					this@ConfiguratorDelegate.context,
					"RALRALIX_OUTPUT_WIDTH"
				)
			)
			AppSettings.NumberKey.RALRALIX_VIEW_ANGLE_HORIZONTAL -> BigDecimal(
				AppParameters.getInt(
					this@ConfiguratorDelegate.context,
					"RALRALIX_VIEW_ANGLE_HORIZONTAL"
				)
			)
			AppSettings.NumberKey.RALRALIX_VIEW_ANGLE_VERTICAL -> BigDecimal(
				AppParameters.getInt(
					this@ConfiguratorDelegate.context,
					"RALRALIX_VIEW_ANGLE_VERTICAL"
				)
			)
			AppSettings.NumberKey.RALRALIX_FOV_FACTOR -> BigDecimal(
				AppParameters.getInt(
					this@ConfiguratorDelegate.context,
					"RALRALIX_FOV_FACTOR"
				)
			)
		}

	/**
	 * Apps identified as the modeleur app always get VIEWER. Others use the mode stored in
	 * DownloadStateStore.
	 */
	override val mode3d: Mode3d get() = if (TalrerelApplication.isModeleurApp(this.context)) Mode3d.VIEWER else DownloadStateStore.getStoredMode3d(
		this.context
	)

	/**
	 * Tracks only whether a presenter is attached, not whether an activity is.
	 */
	override val enabled: Boolean
		get() = this.presenter != null

	fun getBooleanResource(@BoolRes resId: Int): Boolean =
		this.context.resources.getBoolean(resId)

	/**
	 * Widening to Long through BigDecimal.valueOf gives scale 0; for example, 300 becomes 300, not
	 * 300.0.
	 */
	fun getIntegerResource(@IntegerRes resId: Int): BigDecimal =
		BigDecimal.valueOf(this.context.resources.getInteger(resId).toLong())

	/**
	 * Resolves two id-reference resources into a UI mode and a toolbar type. An unknown id in
	 * either throws IllegalArgumentException instead of defaulting.
	 */
	fun buildDisplayConfiguration(@IdRes uiResId: Int, @IdRes tbResId: Int): UiSettings {
		val uiMode = when (this.context.resources.let { r ->
			val value = TypedValue()
			r.getValue(uiResId, value, true)
			value.resourceId
		}) {
			R.id.configuration_display_no_poi -> UiSettings.UiMode.NO_UI
			R.id.configuration_display_full_poi -> UiSettings.UiMode.ALL_POI
			R.id.configuration_display_add_poi -> UiSettings.UiMode.ONLY_ADD_POI
			R.id.configuration_display_add_and_shade_poi -> UiSettings.UiMode.ADD_AND_SHADE_POI
			else -> throw IllegalArgumentException("Unsupported configuration display !")
		}
		val toolbarType = when (this.context.resources.let { r ->
			val value2 = TypedValue()
			r.getValue(tbResId, value2, true)
			value2.resourceId
		}) {
			R.id.configuration_toolbar_display_none -> UiSettings.ToolbarType.NO_TOOLBAR
			R.id.configuration_toolbar_display_only_delete -> UiSettings.ToolbarType.ONLY_DELETE
			R.id.configuration_toolbar_display_vertical -> UiSettings.ToolbarType.VERTICAL
			R.id.configuration_toolbar_display_horizontal -> UiSettings.ToolbarType.HORIZONTAL
			R.id.configuration_toolbar_display_circle_arc -> UiSettings.ToolbarType.CIRCLE_ARC
			else -> throw IllegalArgumentException("Unsupported toolbar display !")
		}
		return UiSettings(uiMode, toolbarType)
	}

	/**
	 * Fills the three caller-owned rectangles in place from the current canvas size; with no
	 * presenter they are left untouched. Expects the presenter's baseActivity to be set, since a
	 * null there throws.
	 */
	override fun fillViewports(
		shadeRect: Rectangle,
		productRect: Rectangle,
		messageRect: Rectangle
	) {
		this.presenter?.let {
			val activity = it.baseActivity!!
			val resources = activity.resources
			val isBottomMenu = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
			val canvasWidth = Gdx.graphics.width
			val canvasHeight = Gdx.graphics.height
			val size = Point(canvasWidth, canvasHeight)
			// 80dp is truncated to whole pixels. At density 2.625 that gives 210f.
			val menuCloseButtonOutsideOffset = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				80f,
				resources.displayMetrics
			).toInt().toFloat()
			val photoSize = resources.getDimensionPixelOffset(R.dimen.popup_detail_photo_size)
			// The message area starts below the detail photo plus 12dp. With a 300px photo at
			// density 2.625, 31.5 truncates to 31, giving 331.
			val messageOffset = photoSize + TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				12f,
				resources.displayMetrics
			).toInt()
			// In bottom-menu layout this holds the chooser height. Otherwise the widest column
			// count among the three choosers picks the width: columns 1, 2 and 1 give 2, so the
			// multiple-columns width is used. Either dimension is then scaled by 1.2, so 300px
			// becomes 360.
			val partChooserWidth = resources.getDimensionPixelOffset(
				if (isBottomMenu) R.dimen.part_chooser_height
				else intArrayOf(
					resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
					resources.getInteger(R.integer.part_chooser_shades_recyclers_columns),
					resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
				).max()?.let { maxColumns ->
					if (maxColumns > 1) R.dimen.part_chooser_multiple_columns_width
					else R.dimen.part_chooser_width
				} ?: R.dimen.part_chooser_width
			) * 1.2f
			// The recap banner height is added only when that banner is enabled.
			val topBarHeight = resources.getDimensionPixelOffset(
				R.dimen.visualization_top_bar_height
			).toFloat() + if (resources.getBoolean(R.bool.enable_configurator_top_recap_banner)) {
				resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_height).toFloat()
			} else 0f
			// Every height and width is clamped at zero, so a canvas smaller than the bars gives
			// empty rectangles rather than negative sizes.
			if (isBottomMenu) {
				// Example on a 1080x1920 canvas with a 150px top bar and a 210px offset: y is 210
				// and height is 1920-150-210=1560.
				shadeRect.apply {
					x = 0.0f
					width = size.x.toFloat()
					y = menuCloseButtonOutsideOffset
					height = max(0f, size.y.toFloat() - topBarHeight - menuCloseButtonOutsideOffset)
				}
				productRect.apply {
					x = 0.0f
					width = size.x.toFloat()
					y = partChooserWidth.toFloat()
					height = max(0f, size.y.toFloat() - topBarHeight - partChooserWidth.toFloat())
				}
				// Copies x and width from shadeRect, so shadeRect must be filled first.
				messageRect.apply {
					x = shadeRect.x
					width = shadeRect.width
					y = min(size.y.toFloat(), messageOffset.toFloat())
					height = max(0f, size.y.toFloat() - topBarHeight - messageOffset.toFloat())
				}
			} else {
				// The offset is removed from both sides. With 1080px and 210px, x is 210 and width
				// is 1080-420=660.
				shadeRect.apply {
					x = min(size.x.toFloat(), menuCloseButtonOutsideOffset)
					width = max(0f, size.x.toFloat() - menuCloseButtonOutsideOffset * 2)
					y = 0.0f
					height = max(0f, size.y.toFloat() - topBarHeight.toFloat())
				}
				// Example: a 360px chooser on a 1080px canvas leaves a width of 720 starting at x
				// 0.
				productRect.apply {
					x = 0.0f
					width = max(0f, size.x.toFloat() - partChooserWidth.toFloat())
					y = 0.0f
					height = max(0f, size.y.toFloat() - topBarHeight.toFloat())
				}
				messageRect.apply {
					x = shadeRect.x
					width = shadeRect.width
					y = min(size.y.toFloat(), messageOffset.toFloat())
					height = max(0f, size.y.toFloat() - topBarHeight - messageOffset.toFloat())
				}
			}
		}
	}

	/**
	 * Needs an attached activity, since ActivityAsset is built on it. Without one this throws
	 * IllegalStateException.
	 */
	override fun loadAsset(assetType: AssetType?, vararg options: AssetType.Option): Asset = this@ConfiguratorDelegate.activity
		?.let { currentActivity ->
			ActivityAsset(currentActivity, assetType, *options)
		} ?: throw IllegalStateException(
			"Could not create sensors : no activity found"
		)

	/**
	 * Throws when no activity is attached. Otherwise the screen's orientation class is picked from
	 * is_tablet: tablets open the landscape activity.
	 */
	override fun throwNotStarted() {
		val ctx: Activity = this.activity
			?: throw IllegalStateException("No activity currently running, cannot launch the configurator !")
		// Reads the activity field again when it runs instead of reusing ctx, so a launch that
		// runs after clearActivity starts nothing.
		val launchConfigurator: () -> Unit = {
			this@ConfiguratorDelegate.activity?.let { cAct ->
				cAct.startActivity(
					Intent(
						cAct, if (cAct.resources.getBoolean(R.bool.is_tablet)) {
							VisualizationActivityLandscape::class.java
						} else {
							VisualizationActivityPortrait::class.java
						}
					).apply { LinkActivity.addExternalFlags(cAct, this@apply) }
				)
			}
		}
		// Launches right away when the permission is already available
		if (PermissionHelper.requestCameraPermission(ctx, launchConfigurator)) {
			launchConfigurator()
		}
	}

	// For ConfiguratorLoader (its refresh): the configurator was asked to open, so its activity
	// starts; the host opens the request when that activity's screen starts it.
	override fun onConfiguratorOpened() = throwNotStarted()

	// For PermissionHelper (the configurator's launch): the camera serves the AR mode, which only
	// runs where the device has ARCore, so only there is its permission asked before the 3D view.
	override fun requiresCamera(): Boolean = AppParameters.instance.getBoolean(this.context, "IS_AR_CORE_AVAILABLE")

	/**
	 * Only visualization activities have a rendering switch; other attached views are left as they
	 * are.
	 */
	fun onPause() {
		this.view?.let { tVw ->
			if (tVw is VisualizationActivityBase) tVw.isRenderingEnabled = false
		}
	}

	/**
	 * Queued as an event on the presenter's orderedEvents rather than dismissing directly. Without
	 * a presenter the request is dropped.
	 */
	override fun hideDialog(dialogType: DialogManager.DialogType): Unit = this.presenter?.let {
		it.orderedEvents.onNext(WaitingDialogDismisser(it, dialogType))
	} ?: Unit

	/**
	 * Like hideDialog, the show is sent through orderedEvents with the callback, and it is dropped
	 * when no presenter is attached.
	 */
	override fun showDialog(
		dialogType: DialogManager.DialogType,
		callback: Callback?,
		shouldAdaptToWebView: Boolean
	) {
		this.presenter?.let {
			it.orderedEvents.onNext(
				WaitingDialogShower(
					it,
					dialogType,
					callback
				)
			)
		}
	}

	/**
	 * Goes to the attached view first. Without a view it goes to the presenter's activity, but
	 * only when the presenter can go back. If neither applies, the error is not reported.
	 */
	override fun report(error: CrashReporter.ReportConfig): Unit = this.view?.let { vw ->
		vw.reportError(error)
	} ?: this.presenter?.let { tPr ->
		if (tPr.canGoBack()) {
			tPr.baseActivity!!.reportError(error)
		}
	} ?: Unit

	/**
	 * A weak reference, so this field never keeps a finished toast alive. If the toast has been
	 * collected, cancelling is skipped.
	 */
	private var lastToast: WeakReference<Toast>? = null

	/**
	 * Time in milliseconds when the last toast was shown; 0 lets the first message through.
	 */
	private var lastToastTime: Long = 0

	/**
	 * Runs on the UI thread of the attached activity; with none attached the message is dropped.
	 * The lambda's `this` is the delegate, so concurrent calls serialize on it.
	 */
	override fun showMessage(message: String, isLongMessage: Boolean) {
		this@ConfiguratorDelegate.activity?.runOnUiThread {
			synchronized(this) {
				val currentTime: Long = System.currentTimeMillis()
				// Messages within 4000 ms of the last shown toast are discarded, not queued. After
				// a toast at 10000, a call at 12500 is dropped and one at 14000 replaces it.
				if (currentTime - lastToastTime >= 4000) {
					lastToast?.get()?.cancel()
					lastToast = null
					this@ConfiguratorDelegate.activity?.let { currentActivity ->
						val instance = Toast.makeText(
							currentActivity,
							message,
							if (isLongMessage) {
								Toast.LENGTH_LONG
							} else {
								Toast.LENGTH_SHORT
							}
						)
						lastToast = WeakReference(instance)
						lastToastTime = currentTime
						instance.show()
					}
				}
			}
		}
	}

	/**
	 * Crashlytics recording is optional, but the superclass logging always runs afterwards.
	 */
	override fun logError(error: Throwable, shouldAddMetadata: Boolean) {
		if (TalrerelApplication.isCrashlyticsEnabled) {
			FirebaseCrashlytics.getInstance().recordException(error)
		}
		super.logError(error, shouldAddMetadata)
	}

	/**
	 * Each name is sent to Crashlytics as one log line, in list order, and only when Crashlytics
	 * is enabled.
	 */
	override fun sendCrashLogs(names: List<String>) {
		if (TalrerelApplication.isCrashlyticsEnabled) {
			names?.forEach { s ->
				FirebaseCrashlytics.getInstance().log(s)
			}
		}
	}

	/**
	 * An unknown sender_style id falls back to MAIL rather than throwing.
	 */
	override val contactType: ProjectSendMode
		get() = this.context.resources.let { r ->
			val value = TypedValue()
			r.getValue(R.id.sender_style_value, value, true)
			when (value.resourceId) {
				R.id.sender_style_print -> ProjectSendMode.PRINT
				R.id.sender_style_mail_pdf -> ProjectSendMode.MAIL_WITH_PDF
				R.id.sender_style_mail -> ProjectSendMode.MAIL
				R.id.sender_style_connector -> ProjectSendMode.CONNECTOR
				R.id.sender_style_webview_cart -> ProjectSendMode.WEBVIEW_CART
				R.id.sender_style_webview_form -> ProjectSendMode.WEBVIEW_FORM
				R.id.sender_style_quote_form -> ProjectSendMode.QUOTE_FORM
				R.id.sender_style_quote_form_with_pdf -> ProjectSendMode.QUOTE_FORM_WITH_PDF
				R.id.sender_style_spi_form -> ProjectSendMode.SPI_FORM
				R.id.sender_style_furniture_link -> ProjectSendMode.FURNITURE_LINK
				else -> ProjectSendMode.MAIL
			}
		}

	/**
	 * Saves under the public Pictures directory, in a subfolder whose name comes from the
	 * localization resolver if present, else from getString, passed through zzds.u0. An optional
	 * path adds a further level.
	 */
	override fun savePixmap(
		pixmap: Pixmap,
		path: String?,
		fileName: String,
		overwriteExistingFile: Boolean
	): File {
		val context = this.context
		val dir = File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			zzds.u0(
				LocalizationHooks.resolver?.resolve(context, PermissionStrings.subfolder)
					?: context.getString(PermissionStrings.subfolder)
			)
		)
		// Transparency follows the screenshot generator setting. A null result from PixmapSaver
		// throws, and the media scan makes the new file visible to gallery apps.
		return PixmapSaver.save(
			pixmap, if (path != null) File(dir, path) else dir, fileName, overwriteExistingFile,
			ModelConfiguration.isScreenshotGeneratorTransparent
		)!!.also { file -> MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null) }
	}

	/**
	 * Unlike savePixmap, this writes to the caller's target as given, never with transparency, and
	 * triggers no media scan.
	 */
	override fun savePixmapToFile(
		pixmap: Pixmap,
		targetFile: File?,
		fileName: String?,
		overwriteExistingFile: Boolean
	): File = PixmapSaver.save(
		pixmap,
		targetFile,
		fileName,
		overwriteExistingFile,
		false
	)!!

	/**
	 * Options are forwarded to the attached view; without one they are ignored.
	 */
	override fun enableFeatures(vararg options: Configurator.Feature) {
		this.view?.applyOptions(*options)
	}

	/**
	 * The companion's value may be null before the instance exists, in which case only the
	 * adapter-wide activity below is updated.
	 */
	companion object : ParameterizedLazy<ConfiguratorDelegate, Context>(::ConfiguratorDelegate) {

		/**
		 * A non-BaseActivity leaves any previous view in place, while activity and
		 * ConfiguratorAdapter.activity are always replaced.
		 */
		fun setActivity(activity: AppCompatActivity) {
			if (activity is BaseActivity) this.value?.view = activity
			this.value?.activity = activity
			ConfiguratorAdapter.activity = activity
		}

		/**
		 * Clears only when the stored references equal the given activity. A late clear from an
		 * old screen therefore cannot wipe a newer one set by setActivity.
		 */
		fun clearActivity(activity: Activity) {
			if (CommonUtils.equalsNullable(this.value?.view, activity)) this.value?.view = null
			if (CommonUtils.equalsNullable(this.value?.activity, activity)) {
				this.value?.activity = null
				ConfiguratorAdapter.activity = null
			}
		}
	}
}
