package app.project.state

import app.analytics2.AppController
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets
import com.talrerel.quadenix.core.model.objects.runtime.environments.Room
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.io.Serializable

/**
 * Holds the project being edited plus the pending action that mergeConfigurations applies to a
 * target session.
 */
class ConfigurationSession : Serializable {
    /**
     * The project being configured.
     */
    val project = Project()

    /**
     * The ids (local ids) of the configurations that are currently selected.
     */
    internal val selectedConfigurationIds: MutableList<Long> = ArrayList()

    var pendingIdMap: Pair2<Long, Long>? = null

    /**
     * The mode3d to apply
     */
    var mode3d: Mode3d? = null

    /**
     * Says to refresh the project.
     */
    var needsRefresh = true

    /**
     * The current action being done on the project.
     */
    var currentAction = ConfigurationAction.IDLE

    /**
     * Holds the configurations that will be removed when the project changes.
     */
    val configurationsToRemove: MutableList<Configuration> = ArrayList()
    val removedIds: MutableList<Long> = ArrayList()

    fun copy(): ConfigurationSession =
        ConfigurationSession().also { copy -> copyStateTo(copy) }

    /**
     * Overwrites the target's selection and removal list instead of appending, so the target ends
     * with this state only.
     */
    fun copyStateTo(copy: ConfigurationSession) {
        project.copyIn(copy.project)
        copy.selectedConfigurationIds.clear()
        copy.selectedConfigurationIds.addAll(selectedConfigurationIds)
        copy.needsRefresh = needsRefresh
        copy.currentAction = currentAction
        copy.mode3d = mode3d
        copy.configurationsToRemove.clear()
        copy.configurationsToRemove.addAll(configurationsToRemove)
        // removedIds is cleared on the copy rather than copied from this session.
        copy.removedIds.clear()
    }

    /**
     * Copies the given project into the project of this session.
     */
    fun loadProject(project: Project) {
        project.copyIn(this.project)
    }

    /**
     * Finds the configuration of the project with the given local id.
     */
    fun findConfiguration(id: Long): Configuration? = project.getConfiguration(id, true)

    /**
     * Sets up the given session to remove the configurations with the given ids.
     */
    fun prepareConfigurationsRemoval(target: ConfigurationSession, configurationIds: List<Long>) {
        // An empty list is rejected before the target is touched, so a failed call leaves it
        // unchanged.
        if (configurationIds.isEmpty()) {
            throw IllegalArgumentException("You must at least specify one configuration id to remove !")
        }
        // The target project is emptied; only configurationsToRemove carries what is removed.
        target.project.clear(true)
        target.needsRefresh = false
        for (id in configurationIds) {
            // Lookup is in this session's project, not the target's, which was just cleared.
            val configuration = findConfiguration(id)
                ?: throw IllegalStateException("The configuration to remove is not in the current project")
            target.configurationsToRemove.add(configuration)
        }
        target.currentAction = ConfigurationAction.REMOVE_CONFIGURATIONS
    }

    //<editor-fold desc="ConfiguratorMode">
    /**
     * Indicates if several furnitures can be placed in the current environment.
     */
    val canAddMultipleFurnitures: Boolean
        get() {
            // Several furnitures need the version flag; with no environment they also need
            // enableMultimeubleWithoutRoom.
            if ((dataLayer.get(DataLayer.DataType.VERSION) as VersionCache).isMultimeubleEnabled) {
                if (project.environment().type() == EnvironmentType.NONE
                    && !(dataLayer.get(DataLayer.DataType.VERSION) as VersionCache).version.enableMultimeubleWithoutRoom
                ) {
                    return false
                }
                return true
            }
            return false
        }

    /**
     * Indicates if we should show the creation button associated with the project.
     */
    val isSaveable: Boolean
        get() {
            val enableCapture = (dataLayer.get(DataLayer.DataType.VERSION) as VersionCache).isPoiiEnabled()
            if (!enableCapture) {
                return false
            }
            val singleSelectedConfiguration = singleSelectedConfiguration
            val configurationsCount = project.allConfigurations().size
            // Saveable needs at least one configuration and at most one selected id, and not a
            // lone room as the only configuration.
            return ((configurationsCount != 1
                    || singleSelectedConfiguration == null
                    || !singleSelectedConfiguration.isRoom)
                    && configurationsCount > 0
                    && selectedConfigurationIds.size <= 1)
        }
    //</editor-fold>

    //<editor-fold desc="User feedback">
    val hasUnsavedChanges: Boolean
        get() = !isSavedForUser
                || !project.basicConfigurations().isEmpty()

    /**
     * Indicates if there is a single furniture that has an url
     */
    val hasSingleFurnitureWithUrl: Boolean
        get() {
            var result = false
            // True only with exactly one basic configuration whose furniture has an url; zero or
            // several give false.
            if (project.basicConfigurations().size == 1) {
                val configuration = project.basicConfigurations().iterator().next()
                if (configuration.hasFurniture() && configuration.furniture().hasUrl()) {
                    result = true
                }
            }
            return result
        }

    /**
     * The state of the multi selection button.
     */
    val multiSelectionState: MultiSelectionState
        get() = if (!ModelConfiguration.isMultiSelectionEnabled
            || !canUseMultiSelection()
            || project.basicConfigurations().size <= 1
        ) {
            // Hidden wins over the allowed setting: disabled feature, unusable context, or one or
            // no furnitures.
            MultiSelectionState.HIDDEN
        } else if (AppController.instance!!.configuratorSettings.isMultiSelectionAllowed) {
            MultiSelectionState.ENABLED
        } else {
            MultiSelectionState.DISABLED
        }

    //</editor-fold>

    /**
     * Gets the catalog of the project's configurations.
     * @return the catalog of the project's configurations.
     */
    val catalog: Catalog
        get() {
            val projectConfigurations = project.allConfigurations()
            return if (projectConfigurations.isEmpty()) {
                // With no configurations the catalog comes from the data layer and must exist or
                // this throws.
                dataLayer.catalogs().getCatalog(false)!!
            } else {
                // We assume all configurations will come from the same catalog.
                projectConfigurations.first().requireCatalog()
            }
        }

    fun createSessionFrom(creationInfo: ProjectCreationInfo): ConfigurationSession {
        // Works on a copy, so this session's project keeps its name, photo and tags.
        val copy = copy()
        applyCreationInfo(copy.project, creationInfo)
        copy.project.prepareForCreation(true, false, false)
        return copy
    }

    /**
     * Applies the creation information to the given project.
     */
    fun applyCreationInfo(project: Project, creationInfo: ProjectCreationInfo) {
        project.setName(creationInfo.name)
        project.setPhoto(creationInfo.photo)
        project.replaceUniqueTagOfCategory(
            creationInfo.customerNameTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME
        )
        project.replaceUniqueTagOfCategory(
            creationInfo.userLoginTag, LocalTag.ProjectTagCategory.USER_LOGIN
        )
    }

    /**
     * Indicates wether both the application allow the multi selection and that it is ok to do so.
     */
    private fun canUseMultiSelection(): Boolean {
        val currentMode3d = AppController.getInterfaceStore().getProjectStoreState().mode3d
        return when {
            (dataLayer.get(DataLayer.DataType.VERSION) as VersionCache).isMultimeubleEnabled.not() -> false

            (dataLayer.get(DataLayer.DataType.VERSION) as VersionCache).version.enableMultimeubleWithoutRoom -> true
            currentMode3d.displayCapture() -> true
            project.roomConfiguration(true) != null -> true
            else -> project.basicConfigurations().size > 1
        }
    }

    /**
     * Gets the currently selected configurations, i.e. the highlighted configurations or the only one available.
     * @return the currently selected configurations.
     */
    val defaultConfigurations: List<Configuration>
        get() {
            val selectedConfiguration = AppController
                .getInterfaceStore()
                .getProjectStoreState()
                .currentState
                .singleSelectedConfiguration

            // Reads the data store's current state, not this session, so it can differ from this
            // session's selection.
            return if (selectedConfiguration != null) {
                listOf(selectedConfiguration)
            } else {
                AppController.getInterfaceStore().getProjectStoreState().currentState.resolveSelectedConfigurations()
            }
        }

    /**
     * Ids whose configuration is no longer in the project are skipped silently.
     */
    private fun resolveSelectedConfigurations(): MutableList<Configuration> =
        ArrayList<Configuration>().also { resolved ->
            selectedConfigurationIds.forEach { id ->
                val configuration = findConfiguration(id)
                if (configuration != null) {
                    resolved.add(configuration)
                }
            }
        }

    /**
     * Indicates wich mode is currently active for the configuration of the project.
     */
    @JvmOverloads
    fun computeConfiguratorMode(
        isFocusedConfigurationIncluded: Boolean = true,
        shouldIncludeShade: Boolean = true
    ): ConfiguratorMode {
        val selectedConfigurations = selectedConfigurations(
            isFocusedConfigurationIncluded, shouldIncludeShade
        )

        return when {
            selectedConfigurations.isEmpty() -> ConfiguratorMode.NONE
            // A single configuration with no overridable target shows no configurator at all.
            selectedConfigurations.size == 1 -> {
                val focusConfiguration = selectedConfigurations.first()
                val overridableTargets = focusConfiguration.targets
                    .allOverridableTargets(isFocusedConfigurationIncluded, shouldIncludeShade)

                // If we don't have any overridable than there is no configurator to show at all.
                when {
                    overridableTargets.isEmpty() -> ConfiguratorMode.NONE

                    else -> {
                        val configuratorMode = when {
                            // Modular furniture always goes to POIC, even when the in-app
                            // configurator is enabled.
                            focusConfiguration.furniture()?.isModular == true -> ConfiguratorMode.POIC

                            // Otherwise we use the in app configurator if available.
                            ModelConfiguration.isConfiguratorInAppConfigEnabled -> ConfiguratorMode.IN_APP

                            else -> ConfiguratorMode.POIC
                        }

                        if (configuratorMode == ConfiguratorMode.POIC) {
                            // A shade target counts only if its parent modifiable has a non-empty
                            // anchor model list; a missing modifiable counts as false.
                            val hasAtLeastOneModelable = overridableTargets.any { target ->
                                if (target.isForShades) {
                                    val modelable = focusConfiguration.modifiableForInstanceId(
                                        target.mainInstance().location().parentId,
                                        false
                                    )
                                    // We want to avoid situations where no models would ever be available.
                                    modelable?.models("anchor")
                                        ?.isEmpty()
                                        ?.not()
                                        ?: return@any false
                                } else {
                                    true
                                }
                            }

                            // Without any modelable target there is nothing to configure.
                            when {
                                hasAtLeastOneModelable.not() -> ConfiguratorMode.NONE
                                else -> ConfiguratorMode.POIC
                            }
                        } else {
                            configuratorMode
                        }
                    }
                }
            }

            else -> when {
                // Multiple configurations can only be configured in app.
                ModelConfiguration
                    .isConfiguratorInAppConfigEnabled
                    .not() -> throw IllegalStateException(
                    "Cannot configure multiple products without in app configuration enabled."
                )

                // We have some common targets to display only if all the selected configurations
                // have at least one overridable target.
                ConfigurationTargets
                    .commonTargetsOf(
                        selectedConfigurations,
                        isFocusedConfigurationIncluded,
                        shouldIncludeShade,
                        false
                    )
                    .isNotEmpty() -> ConfiguratorMode.IN_APP
                else -> ConfiguratorMode.NONE
            }
        }
    }

    fun selectedConfigurations(
        shouldIncludeFocusedConfiguration: Boolean,
        shouldIncludeShade: Boolean
    ): List<Configuration> = when {
        // Including the focused configuration limits the result to at most the single selected
        // one.
        shouldIncludeFocusedConfiguration -> ArrayList<Configuration>().apply {
            singleSelectedConfiguration?.let { add(it) }
        }

        shouldIncludeShade.not() -> emptyList()

        ModelConfiguration
            .isShadeChangeOnMultiselectionEnabled
                && ModelConfiguration.isConfiguratorInAppConfigEnabled -> {
            // With nothing selected all basic configurations are used; otherwise the multi
            // selection.
            val configurations = when {
                // In this case we want to use all configurations.
                selectedConfigurationIds.isEmpty() ->
                    project.basicConfigurations()
                        .toList()

                // In this case we want to use multi selection.
                else -> resolveSelectedConfigurations()
            }
            val hasModularConfiguration = configurations.any { it.furniture().isModular }
            // With modular furnitures we still want to use simple mode.
            when {
                // Any modular furniture falls back to the single selected configuration, so the
                // result holds at most one.
                hasModularConfiguration -> ArrayList<Configuration>().apply {
                    singleSelectedConfiguration?.let { add(it) }
                }

                else -> configurations
            }
        }
        else -> ArrayList<Configuration>().apply {
            singleSelectedConfiguration?.let { add(it) }
        }
    }

    fun getSelectedConfigurationIds(): List<Long> = selectedConfigurationIds.toList()

    /**
     * The currently selected configuration if any.
     */
    val singleSelectedConfiguration: Configuration?
        get() {
            // Exactly one resolved id wins; several give null even if the project has one
            // configuration.
            val selectedConfigurations = resolveSelectedConfigurations()
            return when {
                selectedConfigurations.size == 1 ->
                    selectedConfigurations[0]

                selectedConfigurations.size > 1 -> null

                // A lone configuration counts only if it can be displayed.
                project.allConfigurations().size == 1 ->
                    project.allConfigurations().iterator().next()
                        .run {
                            if (canBeDisplayed()) {
                                this
                            } else {
                                null
                            }
                        }

                // Otherwise a visible 3D room yields the room configuration.
                project.environment().type() == EnvironmentType.ROOM_3D ->
                    project.environment()
                        .room()
                        .takeIf(Room::isVisible)
                        ?.let { project.environment().room().configuration() }

                else -> null
            }
        }

    /**
     * Resets the project to the default state of the model.
     * This can be used to then load a new project.
     */
    @JvmOverloads
    fun reset(wipeDefaultState: Boolean = false) {
        // Selection and pending removals are cleared before the project so no stale ids point into
        // the cleared project.
        currentAction = ConfigurationAction.IDLE
        selectedConfigurationIds.clear()
        configurationsToRemove.clear()
        removedIds.clear()
        project.clear(wipeDefaultState)
        needsRefresh = true
    }

    /**
     * Indicates if the user has saved the current project.
     */
    val isSavedForUser: Boolean
        get() = project.isSavedForUser

    /**
     * Merges the configurations of this session in the `target` session.
     */
    fun mergeConfigurations(
        target: ConfigurationSession,
        removeRoom: Boolean
    ) {
        // Resets removedIds on this session before the merge; mode3d is reset after it is passed on.
        removedIds.clear()
        // Removing the room turns a clean action into a removal, so the full state copy is
        // skipped.
        if (removeRoom && currentAction.isClean) {
            currentAction = ConfigurationAction.REMOVE_CONFIGURATIONS
        }
        // Clean actions replace the target wholesale; other actions patch it.
        if (currentAction.isClean) {
            copyStateTo(target)
        } else {
            if (currentAction.changesFurnitures) {
                // We want to add the configuration of the furniture in the currently edited
                // configurations of this result.
                if (currentAction.isAdditive && !removeRoom) {
                    // If we have new configurations we want to add them all.
                    target.project.addConfigurations(project.basicConfigurations())
                    val roomConfiguration = project.roomConfiguration(true)
                    if (roomConfiguration != null) {
                        target.project.addConfiguration(roomConfiguration)
                        // We may have hidden it.
                        if (project.hasHiddenRoomConfiguration()) {
                            target.project.hideRoomConfiguration()
                        }
                    }
                }
                // This is for editing REPLACE or REMOVE.
                if (currentAction.isNegative) {
                    for (toRemove in configurationsToRemove) {
                        target.project.removeConfiguration(toRemove.instanceId())
                    }
                }
            } else if (removeRoom.not()) {
                target.project.environment().setType(project.environment().type())
                // The type must be non-null here or this throws; other types only change the
                // target's type.
                when (project.environment().type()!!) {
                    EnvironmentType.WHITE_PAGE -> target.project.environment()
                        .whitePageCaptures()
                        .set(project.environment().whitePageCaptures().capture())
                    EnvironmentType.CUSTOM_ENVIRONMENT -> project.environment().whitePageDraft()
                        .copyIn(target.project.environment().whitePageDraft())
                    EnvironmentType.USER_CAPTURES -> target.project.environment()
                        .userCaptures()
                        .merge(project.environment().userCaptures().all())
                    else -> {}
                }
            }
            // Reached for every action that is not clean, including IDLE and UPDATE_CAPTURE.
            target.mode3d = mode3d
            target.needsRefresh = needsRefresh
        }
        mode3d = null
    }

    /**
     * Throws if the data layer instance has not been set.
     */
    private val dataLayer: DataLayer
        get() = DataLayer.instance!!

    //<editor-fold desc="Nested types">
    enum class ConfigurationAction(
        val debugInfo: String,
        val changesFurnitures: Boolean,
        val isClean: Boolean,
        val isAdditive: Boolean,
        val isNegative: Boolean,
        val isReplacement: Boolean,
        val automaticPositioning: Boolean
    ) {
        /**
         * Flags in order: changesFurnitures, isClean, isAdditive, isNegative, isReplacement,
         * automaticPositioning.
         */
        IDLE("Idle", false, false, false, false, false, false),
        ADD_CONFIGURATIONS("Add configuration", true, false, true, false, false, true),
        CLEAN_LOAD_CONFIG("Clean load configuration", true, true, true, false, false, true),
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS(
            "Clean load project (no transformations)", true, true, true, false, false, true
        ),
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS(
            "Clean load project (with transformations)", true, true, true, false, false, true
        ),
        REMOVE_CONFIGURATIONS("Remove configuration", true, false, false, true, false, false),
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS(
            "Replace configurations (no transformations)", true, false, true, true, true, true
        ),
        /**
         * Unlike the no-transformations variant, this one disables automatic positioning.
         */
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS(
            "Replace configurations (with transformations)", true, false, true, true, true, false
        ),
        /**
         * Changes no furnitures, so merging copies environment captures instead.
         */
        UPDATE_CAPTURE("Update capture", false, false, false, false, false, false);

        fun changesFurnitures() = changesFurnitures

        fun automaticPositioning() = automaticPositioning
    }

    enum class EditAction {
        ADD, DISABLED, REMOVE, REMOVE_OR_REPLACE, REPLACE
    }

    enum class MultiSelectionState {
        DISABLED, ENABLED, HIDDEN
    }
    //</editor-fold>

    // For ConfiguratorHost.kt.
    /** Whether the session holds changes of the project that are not saved yet. */
    var dirty = false

    @JvmName("markDirty")
    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    // For ConfiguratorHost.kt.
    /**
     * Whether prices are shown now: the main catalog's price display setting (no main catalog, no
     * prices). The price toggle flips it through Model.togglePriceDisplay.
     */
    fun displayedPrices(): Boolean {
        val catalog = com.talrerel.quadenix.core.model.application.Model.controller().mainCatalog() ?: return false
        return com.talrerel.quadenix.core.model.application.Model.instance().app.correctedPriceDisplay(catalog)
    }
    // For WhitePageController.kt.
    /** True when the session's project holds no configuration at all. */
    val isEmpty: Boolean
        get() = project.allConfigurations().isEmpty()

    // For BannerRecapRefresh.kt.
    /**
     * The top of the category tree the single selected furniture sits in; null without a single
     * selected furniture or when it sits in no category.
     */
    fun rootCategory(): com.talrerel.quadenix.core.model.objects.server.Category? {
        val configuration = singleSelectedConfiguration ?: return null
        if (!configuration.hasFurniture()) return null
        var category = configuration.furniture().parent ?: return null
        while (true) {
            category = category.parent ?: return category
        }
    }
}
