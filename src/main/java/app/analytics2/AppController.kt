/*
 * Builds the app's six stores once, in the init block, and hands them and the app implementation
 * to the rest of the app through companion accessors that read the one registered instance. As the
 * ControllerInterface it answers feature questions from the implementation's flags, loads shade
 * and accessory configs through DataLayer caches, picks the toolbar setup for a configuration, and
 * rewrites language-dependent values in ModelConfiguration when the language changes. Most
 * accessors dereference instance with !!, so they throw until it is assigned, while the
 * apply…Flags functions do nothing while it is null.
 */
package app.analytics2

import com.talrerel.quadenix.core.model.application.ControllerInterface
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.chooser.products.ProductsControllerImpl
import app.chooser.controller.managers.ProjectSaver
import app.project.actions.ProjectService
import app.main.core.logic.application.api.ApiSettings
import app.settings.AppSettings.FlagKey as Flag
import app.main.core.logic.application.stores.cart.CartRecap
import app.main.core.logic.application.stores.cart.CartRecapActions
import app.main.core.logic.application.stores.choice.ChoiceActions
import app.main.core.logic.application.stores.choice.ChoiceStore
import app.chooser.controller.ConfiguratorActions
import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter
import app.project.model.CartUrlProvider
import app.project.model.ProjectTypes
import app.main.core.logic.application.stores.project.Configurator
import app.suite.shared.core.base.config.Configurator as AppConfigurator
import app.project.actions.ProjectSendMode
import app.main.core.logic.application.stores.project.ProjectActions
import app.project.actions.ProjectManager
import app.main.core.logic.application.stores.style.StyleActions
import app.main.core.logic.application.stores.style.StyleStore
import app.data.db.DataLayer
import app.catalog.tasks.AccessoryConfigQuery
import app.catalog.tasks.VersionCache
import app.configuration.bridge.LoadDepth
import app.main.client.shared.base.errors.ErrorReport
import app.main.core.logic.data.catalog.ShadeConfigQuery
import app.cache.DefaultText
import app.text.util.CommonUtils
import app.poi.controller.UiSettings
import java.util.concurrent.ExecutionException

/**
 * Each store field is a val assigned only in the init block below, so a controller keeps the same
 * store objects for its whole lifetime.
 */
class AppController(@JvmField val appImplementation: AppImplementation) : ControllerInterface {
    @JvmField
    val dataStore: CartRecap

    @JvmField
    val choiceStore: ChoiceStore

    @JvmField
    val priceStore: CartUrlProvider

    @JvmField
    val styleStore: StyleStore

    /**
     * Always the ConfiguratorHost made in init, which is why toolboxView and the ProjectManager
     * construction can cast it back.
     */
    @JvmField
    val interfaceStore: ConfiguratorActions

    /**
     * Holds the ProjectManager built in init under the ProjectActions type; projectSaver() and
     * projectService() cast it to ProjectService.
     */
    @JvmField
    val accessoryStore: ProjectActions

    override fun onUserIdChanged(value: String?) {
        Analytics.delegate.onUserIdChanged(value)
    }

    /**
     * Maps the implementation's quote mode to an endpoint name, so UID_BASED gives "quotes". The
     * when lists each QuoteMode case with no else branch, so a new case has to be mapped here
     * before this compiles.
     */
    override fun quoteEndpoint(): String {
        return when (instance!!.appImplementation.quoteMode) {
            QuoteMode.REF_BY_IDS -> {
                "quote_ref_by_ids"
            }
            QuoteMode.UID_BASED -> {
                "quotes"
            }
            QuoteMode.UNSUPPORTED -> {
                "unsupported"
            }
        }
    }

    /**
     * Passes the dressing id and a new ShadeConfigQuery, built on every call, to the themes
     * cache's getOrCreate. A failed load's ExecutionException is rethrown as an unchecked
     * IllegalArgumentException naming the dressing id, with the original as its cause.
     */
    override fun shadeConfigFor(dressingId: Long): ShadeConfig? {
        val shadeConfigs = DataLayer.instance!!.themes()
        return try {
            shadeConfigs.cache.getOrCreate(dressingId, ShadeConfigQuery(shadeConfigs, dressingId))
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Cannot retrieve shade config for dressing $dressingId", e)
        }
    }

    fun hasFlag(flag: Flag?): Boolean {
        return appImplementation.isEnabled(flag)
    }

    /**
     * A null assemblyId returns AccessoryConfig.NO_CONFIG without touching DataLayer. Otherwise
     * the config comes from the assembly theme cache keyed by the assembly id, and a load failure
     * becomes an IllegalArgumentException naming that id.
     */
    override fun accessoryConfigFor(id: Long, assemblyId: Long?): AccessoryConfig {
        if (assemblyId != null) {
            val accessoryConfigs = DataLayer.instance!!.assemblyThemeData()
            val assembly: Long = assemblyId
            try {
                return accessoryConfigs.cache.getOrCreate(assembly, AccessoryConfigQuery(accessoryConfigs, assembly))
            } catch (e: ExecutionException) {
                throw IllegalArgumentException("Cannot retrieve accessory config for assembly $assembly", e)
            }
        }
        return AccessoryConfig.NO_CONFIG
    }

    override fun isPreviewModeEnabled(): Boolean {
        return false
    }

    /**
     * Asks the implementation's isEnabled through hasFlag; isCatalogAccessChooserEnabled depends
     * on this answer as well.
     */
    override fun isCachedJsonEnabled(): Boolean {
        return hasFlag(Flag.ENABLE_CACHED_JSON)
    }

    override fun isCatalogAccessChooserEnabled(): Boolean {
        // Needs both switches: with the global ModelConfiguration setting on but
        // ENABLE_CACHED_JSON off, the result is false.
        return ModelConfiguration.isCatalogAccessChooserEnabled && isCachedJsonEnabled()
    }

    override fun isStoreModeEnabled(): Boolean {
        return hasFlag(Flag.ENABLE_STORE_MODE)
    }

    /**
     * Modular furniture reads modularToolbarConfig. Anything else, including a configuration with
     * no furniture (the && stops before furniture() is called), reads standardToolbarConfig. The
     * result is true unless the chosen config's toolbar type is NO_TOOLBAR.
     */
    override fun isUsing3DToolbar(configuration: Configuration): Boolean {
        val toolbarConfig: UiSettings
        toolbarConfig = if (configuration.hasFurniture() && configuration.furniture().isModular) {
            modularToolbarConfig.value
        } else {
            standardToolbarConfig.value
        }
        return toolbarConfig.toolbarType != UiSettings.ToolbarType.NO_TOOLBAR
    }

    override fun mainCatalog(): Catalog? {
        return DataLayer.instance!!.catalogs().getCatalog(false)
    }

    /**
     * Refreshes the language-dependent values kept in ModelConfiguration, DefaultText and
     * CommonUtils after a language switch; clearCache runs last, once every value has been
     * replaced.
     */
    override fun onLanguageChanged() {
        // Matches the LANGUAGE_CODE text exactly against the three listed codes, so a code written
        // any other way, such as "fr", gives false.
        val useNbSpace = listOf("fr-fr", "fr-be", "fr-lu").contains(Model.instance().text(Strings.LANGUAGE_CODE))
        // Dropped so the configurator getter falls back to ConfiguratorDefaults.factory() instead
        // of returning the configurator kept from before the switch.
        cachedConfigurator = null
        // If the COLON text is ":", the three listed locales get " :" and every other language
        // gets ":".
        val suffix: String = (if (useNbSpace) " " else "") + Model.instance().text(Strings.COLON)
        DefaultText.EMPTY = suffix
        CommonUtils.suffix = suffix
        ModelConfiguration.setBannerCategoriesForChooser(Model.instance().text(Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER))
        // trimIndent strips the common leading indentation and a blank first or last line from
        // each banner title before it is stored.
        ModelConfiguration.bannerChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE).trimIndent()
        ModelConfiguration.bannerAccessoryChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE).trimIndent()
        ModelConfiguration.bannerProductChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE).trimIndent()
        ModelConfiguration.sentenceEcotax = Model.instance().text(Strings.SENTENCE_ECOTAX)
        ModelConfiguration.clearCache()
    }

    // For SplashScreenActivity: how much of the catalog the app downloads.
    fun download(): LoadDepth = appImplementation.unavailableView

    // For SplashScreenActivity: an error met at start, reported as its [ErrorReport.ErrorInfo] says.
    fun onError(info: ErrorReport.ErrorInfo) = getAppImplementation().report(info)

    // For ArStateController: the configurator's toolbox, as its presenter shows it.
    val toolboxView: ConfiguratorPresenter
        get() = (interfaceStore as ConfiguratorHost).getPresenter()

    // For ConfigurationSession: the downloaded catalog's version settings, which say what the
    // configurator allows.
    val configuratorSettings: VersionCache
        get() = DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache

    companion object {
        /**
         * Most accessors below read this with !!, so calling them before it is assigned throws
         * NullPointerException; the apply…Flags functions check it for null instead.
         */
        @JvmField
        var instance: AppController? = null

        /**
         * Cleared by onLanguageChanged; the configurator getter only reads it and never stores
         * into it.
         */
        @JvmField
        var cachedConfigurator: Configurator? = null

        /**
         * Computed on its first read through getAppImplementation, so that first read needs
         * instance set. After that the value is kept, even if the implementation later returns a
         * different config; modularToolbarConfig follows the same rule.
         */
        @JvmField
        val standardToolbarConfig: Lazy<UiSettings> = lazy { getAppImplementation().standardToolbarConfig }

        @JvmField
        val modularToolbarConfig: Lazy<UiSettings> = lazy { getAppImplementation().modularToolbarConfig }

        @JvmStatic
        fun getDataStore(): CartRecapActions {
            return instance!!.dataStore
        }

        @JvmStatic
        fun getInterfaceStore(): ConfiguratorActions {
            return instance!!.interfaceStore
        }

        @JvmStatic
        fun getAppImplementation(): AppConfigurator {
            // The app's implementation is always a configurator: AppComponents makes a
            // ConfiguratorAdapter (see AppImplementation).
            return instance!!.appImplementation as AppConfigurator
        }

        /** [getAppImplementation], as the property the app's screens and steps read. */
        val appImplementation: AppConfigurator
            @JvmName("appImplementationProperty") get() = getAppImplementation()

        /** [getAppImplementation], under the call form the capture steps use. */
        fun appImplementation(): AppConfigurator = getAppImplementation()

        /** The registered controller; throws if the SDK has not made it yet. */
        @JvmStatic
        fun instance(): AppController = instance!!

        /** [getAppImplementation], under the name the configurator model reports errors through. */
        @JvmStatic
        fun errorReporter(): AppConfigurator = getAppImplementation()

        /** [getAppImplementation], under the name the configurator model reports errors through. */
        @JvmStatic
        fun reporter(): AppConfigurator = getAppImplementation()

        /**
         * Returns the cached configurator when one is set. Otherwise it calls
         * ConfiguratorDefaults.factory() on every read, because the result is never stored back.
         */
        @JvmStatic
        val configurator: Configurator
            get() {
                val cached = cachedConfigurator
                return if (cached != null) cached else ConfiguratorDefaults.factory()
            }

        /**
         * Copies the data flag and AR availability into ModelConfiguration; a call made while no
         * controller is registered leaves both unchanged.
         */
        @JvmStatic
        fun applyVuforiaFlags() {
            val current = instance
            if (current != null) {
                ModelConfiguration.isVuforiaDataNeeded = current.appImplementation.isEnabled(Flag.NEEDS_VUFORIA_DATA)
                ModelConfiguration.isARAvailable = current.appImplementation.isArAvailable
            }
        }

        @JvmStatic
        fun applyFurnitureReferenceFlag() {
            if (instance != null) {
                // The hidden flag is true exactly when the current ApiSettings report the API mode
                // compared here; the controller is only checked for non-null and its flags play no
                // part.
                ModelConfiguration.areFurnitureReferencesHidden = ApiSettings.current().apiMode == ApiMode.HOME_BY_ME
            }
        }

        /**
         * Sets both screenshot flags from the implementation. The two ralralixEmpty texts are
         * loaded only when the generator flag is on, and otherwise keep whatever values they had.
         */
        @JvmStatic
        fun applyScreenshotFlags() {
            val current = instance
            if (current != null) {
                ModelConfiguration.isScreenshotGenerator =
                        current.appImplementation.isEnabled(Flag.SCREENSHOT_GENERATOR_ENABLED)
                ModelConfiguration.isScreenshotGeneratorTransparent =
                        current.appImplementation.isEnabled(Flag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS)
                if (ModelConfiguration.isScreenshotGenerator) {
                    ModelConfiguration.ralralixEmptyG3dj = Model.instance().text(Strings.RALRALIX_EMPTY_G3DJ)
                    ModelConfiguration.ralralixEmptyI3db = Model.instance().text(Strings.RALRALIX_EMPTY_I3DB)
                }
            }
        }

        @JvmStatic
        fun getChoiceStore(): ChoiceActions {
            return instance!!.choiceStore
        }

        @JvmStatic
        fun getAccessoryStore(): ProjectActions {
            return instance!!.accessoryStore
        }

        @JvmStatic
        fun getPriceStore(): ProjectTypes {
            return instance!!.priceStore
        }

        @JvmStatic
        fun getStyleStore(): StyleActions {
            return instance!!.styleStore
        }

        // For ScriptController.
        /** [getAppImplementation], under the name the script runner reads the app's side by. */
        @JvmStatic
        fun ui(): AppConfigurator = getAppImplementation()
        // For ConfiguratorHost.kt.
        private val productsController by lazy { ProductsControllerImpl() }

        /** The user's products (bookmarks) as the configurator changes them. */
        @JvmStatic
        fun products(): ProductsControllerImpl = productsController

        /** The configurator's saves, over the project service the controller holds. */
        @JvmStatic
        fun projectSaver(): ProjectSaver = ProjectSaver(instance!!.accessoryStore as ProjectService)
        // For DialogManager: the app's configurator side, which shows and hides its dialogs.
        @JvmStatic
        fun current(): AppConfigurator = getAppImplementation()

        // For ConfiguratorCapturesImpl: [configurator] under its call form.
        @JvmStatic
        fun configurator(): Configurator = configurator

        // For ConfiguratorCapturesImpl: the project store, which applies the room photos taken.
        @JvmStatic
        fun captureManager(): ProjectActions = getAccessoryStore()

        // For the choosers (app/ui/chooser) and app/ralralix/listeners: [getInterfaceStore], as the property they read.
        val interfaceStore: ConfiguratorActions
            @JvmName("interfaceStoreProperty") get() = getInterfaceStore()

        // For ProjectController: the projects' store, which saves, empties and removes them.
        @JvmStatic
        fun projectService(): ProjectService = instance!!.accessoryStore as ProjectService

        // For SenderController.
        /** [getAppImplementation], under the name the sender reports and logs through. */
        @JvmStatic
        fun application(): AppConfigurator = getAppImplementation()

        /** How the app sends the cart (mail, PDF, connector, web cart, forms), its `sender_style_value`. */
        @JvmStatic
        fun senderVersion(): ProjectSendMode = getAppImplementation().contactType

        /** Writes the cart's mails. */
        @JvmStatic
        fun mailGenerator(): com.talrerel.quadenix.core.app.generators.mail.MailGenerator =
            com.talrerel.quadenix.core.app.generators.mail.MailGeneratorImpl
    }

    /**
     * interfaceStore has to be assigned before accessoryStore, because the ProjectManager is built
     * around that same ConfiguratorHost and both then share one host.
     */
    init {
        dataStore = CartRecap()
        choiceStore = ChoiceStore()
        priceStore = CartUrlProvider()
        styleStore = StyleStore()
        interfaceStore = ConfiguratorHost()
        accessoryStore = ProjectManager(interfaceStore as ConfiguratorHost)
    }

    // For ChooserConfigurableTargets.
    private val targets: com.talrerel.quadenix.android.interfaces.controllers.targeted.TargetedController by lazy {
        // Created on the first call to targetController() and reused by this controller after
        // that.
        com.talrerel.quadenix.android.interfaces.controllers.targeted.TargetedController()
    }

    // For ChooserConfigurableTargets.
    /** The target the in-app configurator's choosers open on (the targets page selects it). */
    fun targetController(): com.talrerel.quadenix.android.interfaces.controllers.targeted.TargetedController = targets
}
