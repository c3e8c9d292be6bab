/*
 * Builds the SDK object, and its constructor wires the program's static holders in a fixed order:
 * resource-derived parameters, then the app controller and model, then the component and
 * data-layer singletons, then the caches through config.initialize. It then copies many default
 * flags and numbers from the controller's app implementation into static ModelConfiguration
 * fields, and later steps in the same constructor read those fields. From them it decides which
 * toolbox modes open fullscreen and rebuilds the download manager's per-endpoint states, endpoint
 * list and stage map for the selected API mode. Last, it releases the config and reports the
 * stored user id to the analytics delegate. The companion holds the collaborators that must be set
 * before the first instance is built, and it builds that instance on the application context.
 */
package app.render

import android.content.Context
import app.analytics2.Analytics
import app.analytics2.AppController
import app.settings.AppSettings.FlagKey as BooleanKey
import app.settings.AppSettings.NumberKey as NumericKey
import app.analytics2.ApplicationContext
import app.analytics2.ErrorHandler
import app.android.AppComponents
import app.cache.ParameterizedLazy
import app.catalog.tasks.UserInfoCache
import condition.Condition
import condition.ImageConfig
import app.configuration.bridge.DefaultConfigurationCreator
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView
import app.core.ComponentAccess
import app.core.ComponentImpl
import app.data.db.DataLayer
import app.download.DownloadManager
import app.download.EndpointDownload
import app.image.ImageProvider
import app.image.ToasterHolder
import app.localization.LocalizationHooks
import app.localization.MessageResolver
import app.secure.prefs.AppParameters
import app.secure.prefs.DefaultValueProvider
import app.secure.prefs.EncryptedPreferences
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import render.pbr.shaders.CursorUtils
import com.talrerel.quadenix.android.optimumvariance.R

/** The entry point for the SDK. */
class TalrerelSdk private constructor(context: Context, config: ApplicationContext) {

    /**
     * The steps run top to bottom and depend on each other. The controller must exist before
     * Model.initialize, the model must exist before Model.instance() and Model.controller() are
     * used further down, and ModelConfiguration flags must be set before the toolbox loop and the
     * endpoint pruning read them.
     */
    init {
        CursorUtils.setUp(DefaultFactory)
        // Here dataStore, stringProvider, preferences and imageProvider are the companion's
        // fields. The local dataStore declared near the end of this block does not exist yet at
        // this point.
        ImageConfig.condition = dataStore
        LocalizationHooks.resolver = stringProvider
        val fallbackProvider = preferences
        val applicationContext = context.applicationContext
        AppParameters.preferences = EncryptedPreferences(applicationContext)
        AppParameters.fallbackProvider = fallbackProvider
        // This uses the companion's resolver when one is set and it returns a non-null string.
        // Otherwise it falls back to the app's own resource. A null stringProvider therefore
        // always takes the getString path.
        AppParameters.defaultCurrency =
            LocalizationHooks.resolver?.resolve(context, R.string.inn_money_symbol)
                ?: context.getString(R.string.inn_money_symbol)
        // The limit comes from an integer resource, so it can differ between resource qualifiers
        // and is not read from the app implementation.
        AppParameters.maxConfigurationCount =
            context.resources.getInteger(R.integer.inn_configurator_maximum_configurations)
        ToasterHolder.imageProvider = imageProvider
        // The storage made by config backs the AppController. That controller is published as
        // AppController.instance and also handed to Model.initialize, so the model and the static
        // accessor share one controller.
        val appDefaultImplementation = config.createStorage()
        val appController = AppController(appDefaultImplementation)
        AppController.instance = appController
        Model.initialize(config.createFileApp(), config.createModelApp(), appController)
        val startable = config.createCacheClearListener()
        val api = DownloadManager.getInstance()
        // ComponentAccess and DataLayer are checked only inside this branch. If
        // ComponentImpl.instance was already set, neither of them is created here, even when it is
        // still null.
        if (ComponentImpl.instance == null) {
            ComponentImpl.instance = ComponentImpl(startable)
            if (ComponentAccess.instance == null) {
                // The cast assumes the application context is an Application instance. If it is
                // not, the cast throws ClassCastException.
                ComponentAccess.createComponent(applicationContext as android.app.Application)
            }
            if (DataLayer.instance == null) {
                // The !! cannot fail here on a single thread, because ComponentImpl.instance was
                // assigned just above. The data layer is built on that component and on the
                // DownloadManager instance fetched at the top of the block.
                DataLayer.instance =
                    DataLayer(ComponentImpl.instance!!, api)
            }
        }
        // The caches open once the components hold the registry their tables are kept in.
        config.initialize()
        // The analytics sink is installed only after config.initialize has run.
        Analytics.setImplementation(config.createAnalyticsSink())
        // This runs once the controller is registered and the model is initialized, and before any
        // flag is copied out below.
        appController.onLanguageChanged()
        // Each numeric default is converted to the type its field holds. toInt and toLong drop any
        // fractional part of a floating value, so a default of 45.9 for the FOV factor would
        // become 45.
        ModelConfiguration.cameraDefaultAngleHorizontal =
            appController.appImplementation
                .getDefaultNumber(NumericKey.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL)
                .toFloat()
        ModelConfiguration.cameraDefaultAngleVertical =
            appController.appImplementation
                .getDefaultNumber(NumericKey.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL).toFloat()
        ModelConfiguration.cameraFOV =
            appController.appImplementation.getDefaultNumber(NumericKey.CAMERA_FOV_FACTOR)
                .toInt()
        // From here on, each flag copies the app implementation's default into a static field.
        // Nothing is read back from user settings at this point. A few of these fields are
        // consumed later in this constructor: areEcolixApisEnabled and isASmartphone among them.
        ModelConfiguration.isToolboxClosedOnConfigurationEvent =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT)
        ModelConfiguration.isLongPressUsedToConfigure =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENTER_CONFIG_WITH_LONG_PRESS)
        ModelConfiguration.configuratorToolboxAnimDuration =
            appController.appImplementation
                .getDefaultNumber(NumericKey.CONFIGURATOR_TOOLBOX_ANIM_DURATION).toLong()
        ModelConfiguration.daysBeforeOutdatedCache =
            appController.appImplementation
                .getDefaultNumber(NumericKey.DAYS_BEFORE_OUTDATED_CACHE).toLong()
        ModelConfiguration.daysBeforeRefreshSuggestion =
            appController.appImplementation
                .getDefaultNumber(NumericKey.DAYS_BEFORE_REFRESH_SUGGESTION).toLong()
        ModelConfiguration.isCartEnabled =
            appController.appImplementation.isEnabledByDefault(BooleanKey.IS_CART_ENABLED)
        ModelConfiguration.isI3DBEnabled =
            appController.appImplementation.isEnabledByDefault(BooleanKey.IS_I3DB_ENABLED)
        ModelConfiguration.areAccessoriesDisplayedInRecap =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_ACCESSORIES_IN_RECAP)
        ModelConfiguration.areAccessoriesDisplayedBeforeShadesInRecap =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP)
        ModelConfiguration.areConfiguratorVideosEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_VIDEOS)
        ModelConfiguration.areDimensionsDisplayedInMeters =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_DIMENSIONS_IN_METERS)
        ModelConfiguration.areNonConfigurableShadesDisplayedInRecap =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP)
        ModelConfiguration.isRatingPopUpWhenEngagedEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_RATING_POP_UP_WHEN_ENGAGED)
        ModelConfiguration.areShadeCategoriesDisplayedInChoosers =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS)
        ModelConfiguration.areShadeFamilyDisplayedInChoosers =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_SHADE_FAMILY_IN_CHOOSERS)
        ModelConfiguration.areShadeReferenceDisplayedInChoosers =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_SHADE_REF_IN_CHOOSERS)
        ModelConfiguration.isAdvancedSelectionEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_ADVANCED_SELECTION_EFFECT)
        ModelConfiguration.isApplyEverywhereShadeToggleEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE)
        ModelConfiguration.isApproximativeAccessoryMatchingEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING)
        ModelConfiguration.areAutomaticTestsEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_AUTOMATIC_TESTS)
        ModelConfiguration.isCatalogAccessChooserEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CATALOG_ACCESS_CHOOSER)
        ModelConfiguration.isCatalogOpeningHintEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CATALOG_OPENING_HINT)
        ModelConfiguration.isConfiguratorAlbumEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_ALBUM)
        ModelConfiguration.isConfiguratorBannerRecapEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_BANNER_RECAP)
        ModelConfiguration.isConfiguratorBookmarksEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_BOOKMARKS)
        ModelConfiguration.isConfiguratorDatasheetEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_DATASHEET)
        ModelConfiguration.isConfiguratorDimensionsOrientationEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS)
        ModelConfiguration.isConfiguratorFurnitureReplaceEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_FURNITURE_REPLACE)
        ModelConfiguration.isConfiguratorInAppPoiEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_IN_APP_POI)
        // The separated-config flag is read once and used twice. When it is on, in-app config
        // counts as enabled even if its own flag is off. For example, separated = true and in-app
        // = false gives isConfiguratorInAppConfigEnabled = true.
        val enableConfiguratorInAppSeparatedConfig =
            appController.appImplementation
                .isEnabledByDefault(
                    BooleanKey.ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG
                )
        ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled = enableConfiguratorInAppSeparatedConfig
        ModelConfiguration.isConfiguratorInAppConfigEnabled =
            enableConfiguratorInAppSeparatedConfig
                    || appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_IN_APP_CONFIG)
        ModelConfiguration.isConfiguratorNavigationEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_NAVIGATION)
        ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP)
        ModelConfiguration.isDirectSendEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_DIRECT_SEND)
        ModelConfiguration.isDirectSendWithoutRecapEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_DIRECT_SEND_WITHOUT_RECAP)
        ModelConfiguration.areEcolixApisEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_ECOLIX_APIS)
        ModelConfiguration.isFloorLayoutGenerationEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_FLOOR_LAYOUT_GENERATION)
        ModelConfiguration.areInternalScreenshotsEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_INTERNAL_SCREENSHOTS)
        ModelConfiguration.isIntroductiveVideoEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_INTRODUCTIVE_VIDEO)
        ModelConfiguration.isLastFurnitureDeletionEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_LAST_FURNITURE_DELETION)
        ModelConfiguration.isMultiSelectionEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_MULTI_SELECTION)
        ModelConfiguration.isPOICAtStartupEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_POIC_AT_STARTUP)
        ModelConfiguration.isPOICButtonEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_POIC_BUTTON)
        ModelConfiguration.isProjectSimplifiedCreationEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_PROJECT_SIMPLIFIED_CREATION)
        ModelConfiguration.isShadeChangeOnMultiselectionEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_SHADE_CHANGE_ON_MULTISELECTION)
        ModelConfiguration.isShadeSpringboardEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_SHADE_SPRINGBOARD)
        ModelConfiguration.isSystematicUpdateSuggestionEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION)
        ModelConfiguration.isThemeButtonEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_THEME_BUTTON)
        ModelConfiguration.isThemeSearchEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_THEME_SEARCH)
        // This value is the only one in the series taken from the model's localized texts rather
        // than from a flag. That is why it needs Model.initialize to have run first.
        ModelConfiguration.externalAnalyticsOrigin = Model.instance()
            .text(Strings.EXTERNAL_ANALYTICS_ORIGIN)
        ModelConfiguration.areAccessorySectionsEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ARE_ACCESSORY_SECTIONS_ENABLED)
        ModelConfiguration.areDatasheetWebLinksEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ARE_DATASHEET_WEB_LINKS_ENABLED)
        ModelConfiguration.areEmptyCategoriesHidden =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.HIDE_EMPTY_CATEGORIES)
        ModelConfiguration.arePartTargetsHidden =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.HIDE_PARTS_TARGETS)
        ModelConfiguration.arePriceDetailsHidden =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.HIDE_PRICE_DETAILS)
        ModelConfiguration.arePricesEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ARE_PRICES_ENABLED)
        ModelConfiguration.areProjectsEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ARE_PROJECTS_ENABLED)
        ModelConfiguration.areNonOverridableZoneIgnoredForPrice =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE)
        // isASmartphone is read again in the toolbox loop, so it must be assigned before that
        // loop.
        ModelConfiguration.isASmartphone =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.IS_A_SMARTPHONE)
        ModelConfiguration.isShadePriceLinkedToFurnitureOption =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.LINK_SHADE_PRICE_TO_FURNITURE_OPTION)
        ModelConfiguration.areRecapAccessoriesSortedLeftToRight =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT)
        AppController.applyVuforiaFlags()
        // These flags are read through the static AppController.instance rather than the local
        // controller. If that instance is null, the two fields keep whatever values they held
        // before.
        AppController.instance
            ?.let { appController: AppController ->
                ModelConfiguration.isProjectSavingAutomaticEnabled =
                    appController.appImplementation
                        .isEnabledByDefault(BooleanKey.ENABLE_PROJECT_SAVING_AUTOMATIC)
                // The result of "true and x" is x, so the field simply mirrors the default of
                // ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT.
                ModelConfiguration.isProjectSavingPromptSingleProductEnabled =
                    true and appController.appImplementation
                        .isEnabledByDefault(
                            BooleanKey.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT
                        )
            }
        AppController.applyFurnitureReferenceFlag()
        AppController.instance
            ?.let { appController: AppController ->
                ModelConfiguration.isDebugDownloadEnabled =
                    appController.appImplementation
                        .isEnabledByDefault(BooleanKey.ENABLE_DEBUG_DOWNLOAD)
            }
        AppController.applyScreenshotFlags()
        // These three flags are kept as locals because only the toolbox loop below uses them.
        val catalogFullscreen =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN)
        val chooserFullscreen =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN)
        val bottomUIEnabled =
            appController.appImplementation
                .isEnabledByDefault(BooleanKey.ENABLE_CONFIGURATOR_BOTTOM_UI)
        // Each ToolboxMode enum entry is mutated in place, so the result is shared by every user
        // of that entry. The expression first checks whether the catalog flag is on and the mode
        // is CATALOG or CATALOG_REPLACE, or whether the chooser flag is on and the presenter lists
        // the mode. Failing both, it keeps the entry's earlier fullscreen value only on a
        // smartphone or when the bottom UI is enabled. For example, with all three flags off on a
        // tablet, a mode that was fullscreen becomes non-fullscreen.
        for (toolbox in ToolboxView.ToolboxMode.values()) {
            toolbox.isFullscreen = (catalogFullscreen
                    && (ToolboxView.ToolboxMode.CATALOG == toolbox || ToolboxView.ToolboxMode.CATALOG_REPLACE == toolbox)
                    || chooserFullscreen && ConfiguratorPresenter.isToolboxInList(toolbox)
                    ) || toolbox.isFullscreen && (ModelConfiguration.isASmartphone
                    || bottomUIEnabled)
            // This value can only be switched on here, never off. Every mode that ends up
            // fullscreen also closes when the furniture changes.
            toolbox.closeOnFurnitureChange =
                toolbox.closeOnFurnitureChange || toolbox.isFullscreen
        }
        DefaultConfigurationCreator.errorHandler = ErrorHandler
        val endpointDownloadCache = DownloadManager.getInstance()
        // Clearing all three tables first means they hold only what the rest of this constructor
        // adds.
        endpointDownloadCache.endpointStates
            .clear()
        endpointDownloadCache.endpoints
            .clear()
        endpointDownloadCache.serverDiffConfiguration.clear()
        // The API mode is copied from the app implementation. The two switches below branch on its
        // ordinal, and any ordinal other than 0 or 1 throws.
        endpointDownloadCache.apiMode = appController.appImplementation.apiMode
        val controller = Model.controller()
        // This one value decides two things: each endpoint state's cached-JSON setting, and
        // whether JSONS joins the endpoint list further down.
        val isCachedJsonsActivated = controller.isCachedJsonEnabled()
        // Every APIEndpoint gets a fresh EndpointDownload, and the put at the end of each pass
        // replaces any previous state for that key. For example, in mode 0 every endpoint ends
        // with only the TALREREL API type.
        for (endpoint in APIEndpoint.values()) {
            val endpointDownloadState =
                EndpointDownload(endpoint, isCachedJsonsActivated)
            // Only the first two API modes are supported; the second one adds dedicated calls for endpoints 11 and 21.
            when (endpointDownloadCache.apiMode.ordinal) {
                0 -> {
                    endpointDownloadState.apiTypes
                        .add(ApiType.TALREREL)
                }

                1 -> {
                    when (endpoint.ordinal) {
                        // Both furniture types are registered on this endpoint. Only the END type
                        // gets a call, and that call uses the FAKE mode with no URL.
                        21 -> {
                            endpointDownloadState.apiTypes
                                .add(ApiType.HBM_FURNITURES)
                            endpointDownloadState.apiTypes
                                .add(ApiType.HBM_FURNITURES_END)
                            endpointDownloadState.addCall(
                                ApiCall(
                                    ApiType.HBM_FURNITURES_END,
                                    ApiCallMode.FAKE,
                                    null, null, null, null, null
                                ),
                                true
                            )
                        }

                        // The categories endpoint gets two GET calls, each paired with the API
                        // type added just before it.
                        11 -> {
                            endpointDownloadState.apiTypes
                                .add(ApiType.HBM_CATEGORIES)
                            // Removing the type from removedApiTypes leaves HBM_CATEGORIES listed
                            // only in apiTypes for this endpoint.
                            endpointDownloadState.removedApiTypes
                                .remove(ApiType.HBM_CATEGORIES)
                            endpointDownloadState.addCall(
                                ApiCall(
                                    ApiType.HBM_CATEGORIES,
                                    ApiCallMode.GET,
                                    "https://storage.example/data/appConfig/40/prod/furniture.json",
                                    null, null, null, null
                                ),
                                true
                            )
                            endpointDownloadState.apiTypes
                                .add(ApiType.HBM_CATEGORIES_TRANSLATIONS)
                            endpointDownloadState.addCall(
                                ApiCall(
                                    ApiType.HBM_CATEGORIES_TRANSLATIONS,
                                    ApiCallMode.GET,
                                    "https://platform.example/assets/locales/fr/translation.json",
                                    null, null, null, null
                                ),
                                true
                            )
                        }

                        else -> {
                            endpointDownloadState.apiTypes
                                .add(ApiType.TALREREL)
                        }
                    }
                }

                else -> throw IllegalArgumentException(
                    "Unsupported api mode : " + endpointDownloadCache.apiMode
                )
            }
            // If the mode is unsupported, the throw above fires on the first endpoint, before any
            // state is stored.
            endpointDownloadCache.endpointStates
                .put(endpoint, endpointDownloadState)
        }
        // These endpoints are added in this fixed order in both modes. JSONS sits between
        // USER_INFOS and VERSION only when cached JSONs are active.
        endpointDownloadCache.endpoints
            .add(APIEndpoint.USER_INFOS)
        if (isCachedJsonsActivated) {
            endpointDownloadCache.endpoints
                .add(APIEndpoint.JSONS)
        }
        endpointDownloadCache.endpoints
            .add(APIEndpoint.VERSION)
        endpointDownloadCache.endpoints
            .add(APIEndpoint.LANGS)
        endpointDownloadCache.endpoints
            .add(APIEndpoint.CATALOG_LANG_LINKS)
        endpointDownloadCache.endpoints
            .add(APIEndpoint.CATALOGS)
        endpointDownloadCache.endpoints
            .add(APIEndpoint.CATALOG_CONFIGURATIONS)
        when (endpointDownloadCache.apiMode.ordinal) {
            // In mode 0, every endpoint marked as required is appended in enum order. The contains
            // check keeps endpoints already listed above from being added a second time.
            0 -> {
                for (endpoint in APIEndpoint.values()) if (endpoint.isRequired && !endpointDownloadCache.endpoints
                        .contains(endpoint)
                ) endpointDownloadCache.endpoints
                    .add((endpoint))
            }

            // In mode 1, the required markers are not consulted. Four fixed endpoints are appended
            // after the common ones instead.
            1 -> {
                endpointDownloadCache.endpoints
                    .add(APIEndpoint.CATEGORIES)
                endpointDownloadCache.endpoints
                    .add(APIEndpoint.FURNITURES)
                endpointDownloadCache.endpoints
                    .add(APIEndpoint.DOCUMENTS)
                endpointDownloadCache.endpoints
                    .add(APIEndpoint.COMPANIES)
            }

            else -> throw IllegalArgumentException(
                "Unsupported api mode : " + endpointDownloadCache.apiMode
            )
        }
        // This removal comes after both mode branches, so it drops the two ECOLIX endpoints even
        // when mode 0 added them as required.
        if (!ModelConfiguration.areEcolixApisEnabled) {
            endpointDownloadCache.endpoints
                .remove(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING)
            endpointDownloadCache.endpoints
                .remove(APIEndpoint.ECOLIX_OPTIONS)
        }
        // Only endpoints that have an entry in endpointStages contribute here. The value stored is
        // whether that endpoint's state reports isDownloaded. When several endpoints share a
        // stage, the put overwrites, so the last of them in enum order decides the value.
        for (endpoint in APIEndpoint.values()) {
            val stage = DownloadManager.endpointStages[endpoint]
            if (stage != null) endpointDownloadCache.serverDiffConfiguration.put(
                stage,
                DownloadManager.getEndpointState(endpoint)
                    .isDownloaded
            )
        }
        // The furniture-reference flag is applied a second time here, after the endpoint tables
        // have been rebuilt.
        AppController.applyFurnitureReferenceFlag()
        // The config is released only after every value needed from it has been created.
        config.release()
        val tracker = Analytics.delegate
        // This local shadows the companion's dataStore. The !! relies on DataLayer.instance having
        // been set earlier in this constructor or by earlier code.
        val dataStore = DataLayer.instance!!
        // The USER_INFOS entry is cast to UserInfoCache and loaded before it is read. The
        // secondary user id wins when present, otherwise the plain user id is used. For example,
        // with no secondary id and a user id present, the plain user id is reported, and with no
        // user info at all, null is reported.
        tracker.onUserIdChanged(
            (dataStore
                .get(DataLayer.DataType.USER_INFOS) as UserInfoCache)
                .also { cache -> cache.ensureLoaded() }
                .userInfo
                .let { userInfo -> if (userInfo != null) userInfo.secondaryUserId ?: userInfo.userId else null }
        )
    }

    /**
     * The companion hands createSdk to ParameterizedLazy as the factory that takes a Context. Its
     * fields are read by the constructor, so they must be assigned before the instance is first
     * requested.
     */
    companion object : ParameterizedLazy<TalrerelSdk, Context>({ TalrerelSdk.createSdk(it) }) {
        var initialized = false
        // When this is left null, createSdk builds an AppComponents on the application context
        // instead.
        var config: ApplicationContext? = null
        // This is copied into ImageConfig.condition at construction time. Changing it afterwards
        // does not reach ImageConfig.
        var dataStore: Condition? = null
        // This is handed to ToasterHolder when the SDK is constructed.
        var imageProvider: ImageProvider? = null
        // This becomes the fallback provider for AppParameters, next to the encrypted preferences
        // the constructor creates.
        var preferences: DefaultValueProvider? = null

        /** Resolves localized string resources for the SDK before falling back to the app's own. */
        var stringProvider: MessageResolver? = null

        // The SDK is always built on the application context rather than on the caller's context.
        // The !! throws if that context is null.
        internal fun createSdk(context: Context): TalrerelSdk {
            val applicationContext = context.applicationContext!!
            return TalrerelSdk(applicationContext, config ?: AppComponents(applicationContext))
        }
    }
}
