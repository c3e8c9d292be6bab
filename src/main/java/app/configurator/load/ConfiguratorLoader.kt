package app.configurator.load

import app.configurator.core.AppComponents.getAppImplementation
import app.configurator.core.AppComponents.getConfigurator
import app.lib.core.shared.logic.tasks.Subscriptions as SubscriptionHolder
import app.project.state.ConfigurationSession as ConfiguratorTransaction
import app.project.state.ConfigurationSession.ConfigurationAction as LoadMode
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.utils.transform.Rotation
import com.talrerel.quadenix.core.utils.transform.Transformations
import com.talrerel.quadenix.core.utils.transform.Translation
import io.reactivex.rxjava3.functions.Consumer

/**
 * Configurator loading logic.
 */
internal object ConfiguratorLoader {
    /**
     * Loads a configuration from its id.
     *
     * @param subscriptions [SubscriptionHolder] to handle load data subscriptions.
     * @param configurationId [Long] to refer to the configuration to load.
     * @param parametricInformation [ParametricInformation]. Can be null.
     * @param loadMode [LoadMode] to load the configuration with.
     * @param onError [Consumer] to handle errors.
     */
    @JvmStatic
    fun loadConfigurationById(
        subscriptions: SubscriptionHolder,
        configurationId: Long,
        parametricInformation: ParametricInformation?,
        loadMode: LoadMode,
        onError: Consumer<Throwable>
    ) {
        // The configuration is fetched asynchronously. parametricInformation is not passed on, and
        // errors from the fetch and the load go to the same onError.
        ProjectLoader.readConfiguration(configurationId, null, subscriptions,
            Consumer<Configuration> { config ->
                loadConfiguration(
                    subscriptions,
                    config,
                    loadMode,
                    onError
                )
            },
            onError
        )
    }

    /**
     * Loads a configuration, or its predefined project when it has one.
     *
     * @param subscriptions [SubscriptionHolder] to handle load data subscriptions.
     * @param configuration [Configuration] to load.
     * @param loadMode [LoadMode] to load the configuration with.
     * @param onError [Consumer] to handle errors.
     */
    @JvmStatic
    fun loadConfiguration(
        subscriptions: SubscriptionHolder,
        configuration: Configuration,
        loadMode: LoadMode,
        onError: Consumer<Throwable>
    ) {
        // A configuration with a predefined project loads that project. loadMode is passed to the
        // consumer instead of being applied here.
        if (configuration.predefinedProject() != null) {
            ProjectLoader.downloadPredefinedProject(
                subscriptions,
                configuration,
                PredefinedProjectConsumer(subscriptions, loadMode, configuration, onError),
                onError
            )
        } else {
            val transaction = ConfiguratorTransaction()
            transaction.currentAction = loadMode
            transaction.project.addConfiguration(configuration)
            // Both opening paths use the same key, so a pending open is keyed the same way
            // whichever path started it.
            subscriptions.start(
                "ConfiguratorOpennerKey",
                ConfiguratorOpener(transaction, null, onError)
            )
        }
    }

    /**
     * Loads a project.
     *
     * @param subscriptions [SubscriptionHolder] to handle load data subscriptions.
     * @param onError [Consumer] to handle errors.
     * @param toLoad [com.talrerel.quadenix.core.model.objects.runtime.Project] to load.
     * @param overrideMode [LoadMode] to use instead of the default one. Can be null.
     * @param removeTransformations [Boolean] to remove 3d transformations of objects.
     */
    @JvmStatic
    fun loadProject(
        subscriptions: SubscriptionHolder,
        onError: Consumer<Throwable>,
        toLoad: Project,
        overrideMode: LoadMode? = null,
        removeTransformations: Boolean = false
    ) {
        val transaction = ConfiguratorTransaction()
        // The transaction takes a copy of the project state, so changes below affect the
        // transaction's project and not toLoad.
        transaction.loadProject(toLoad)
        // An explicit overrideMode wins even when removeTransformations is true. The
        // transformations are still cleared below in that case.
        transaction.currentAction = (
            overrideMode
                ?: if (removeTransformations)
                    LoadMode.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS
                else
                    LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        )
        // Every configuration gets an identity transform, built from a default Translation and a
        // default Rotation.
        if (removeTransformations) transaction.project.configurations.values.forEach { configuration ->
            configuration
                .setTransformations(
                    Transformations(
                        Translation(),
                        Rotation()
                    )
                )
        }
        subscriptions.start(
            "ConfiguratorOpennerKey",
            ConfiguratorOpener(transaction, null, onError)
        )
    }

    fun refresh(transaction: ConfiguratorTransaction) {
        // The 3D mode is read before the configurator is touched, because it is only used when
        // opening a new configurator.
        val defaulting: Mode3d = ProjectLoader.resolveMode(transaction)
        // Every furniture configuration is reset to its default variant before the transaction is
        // applied or opened.
        for (c in transaction.project.allConfigurations()) if (c.hasFurniture()) c.furniture().resetDefaultVariant()
        if (getConfigurator().isActive()) {
            // The scene is cleared before any transaction is applied, including additive ones.
            getConfigurator().sceneController().clear()
            if (getAppImplementation().isSceneLoaded()) {
                if (transaction.currentAction.isClean) {
                    getConfigurator().applyTransaction(transaction)
                } else {
                    // Adding configurations to a 3D room environment becomes a clean configuration
                    // load when the current settings do not display room configurations.
                    if (transaction.currentAction === LoadMode.ADD_CONFIGURATIONS &&
                        transaction.project.environment().type() === EnvironmentType.ROOM_3D
                    )
                        if (!getConfigurator().current().settings.displayRoomConfiguration())
                            transaction.currentAction = LoadMode.CLEAN_LOAD_CONFIG
                    getConfigurator().applyTransaction(transaction)
                }
            } else {
                // If the scene is not loaded yet, the transaction is applied without checking the
                // load mode.
                getConfigurator().applyTransaction(transaction)
            }
        } else {
            // Opening the configurator happens before the app is notified.
            getConfigurator().openConfigurator(defaulting, transaction)
            getAppImplementation().onConfiguratorOpened()
        }
    }

    /**
     * Used to know which mode to use to navigate from one configuration to another.
     */
    enum class NavigationMode {
        FIRST_CONFIGURATION, NEXT_PREVIOUS_CONFIGURATION
    }

    /**
     * Validation result when trying to load a configuration.
     */
    enum class ValidationResult {
        VALID, NO_MODEL_ERROR
    }
}
