/*
 * Keeps the configurator's project session and turns each change to it into callbacks to the UI
 * host. Incoming sessions go through replaceState or applyPendingState, which merge them against
 * currentState and then let notifyStateChanged record analytics and report added, removed and
 * updated configurations. Part actions from the 3D side go through handlePartAction into two
 * records: willHappen, the expected load events per part instance that findPartForInstance replays
 * to predict the part shown, and itemSteps, the per-item progress that updateItemStep reports.
 * User moves wait in pendingMoves until saveProject, replaceState or flush writes them into a
 * project. The controller is also the current project's listener, so removals clear selections
 * that point at what was removed.
 */
package app.project.state

import app.analytics2.Analytics
import app.analytics2.AppController
import app.settings.AppSettings.NumberKey as ConfigKey
import app.animation.tween.CameraController
import app.catalog.tasks.ShadeCategoryData
import app.chooser.controller.PartChooser
import app.configuration.parts.ModelSelection
import app.configurator.model.ArStateController
import app.crash.report.CrashReporter
import app.data.db.DataLayer
import app.text.util.CommonUtils
import app.text.util.Pair2
import app.text.util.drawing.DrawingAction
import com.talrerel.quadenix.core.utils.transform.Transformations
import app.tracking.Tracking
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.interfaces.parts.ProjectListener
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory
import java.io.Serializable
import engine.commands.CommandService
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Controls the state of the project, and is the link between the UI and the rendering.
 */
class ProjectController(val callbacks: ProjectCallbacks) : ProjectListener {

    /**
     * Filled lazily by shadeCategory with the first stored shade category; it stays null while the
     * store holds none, so the lookup is retried on the next read.
     */
    var defaultShadeCategory: ShadeCategory? = null
    /**
     * Replaced as a whole by setEditorStates, which then calls onEditorStateChanged.
     */
    val editorStates = mutableListOf<DrawingAction>()
    /**
     * Set to true by onTransformationStatus each time a move is queued.
     */
    var hasPendingChange: Boolean = false

    @JvmField
    var mode3d: Mode3d = Mode3d.VIEWER


    var renderMode: Short = 1

    var arState: app.configurator.model.ArStateController.ArState = app.configurator.model.ArStateController.ArState.IDLE

    var tutorialState: app.configurator.model.ArStateController.TutorialState = app.configurator.model.ArStateController.TutorialState.IDLE
    /**
     * Set when a clean session opens on a capture environment: the capture shown is then loaded
     * again instead of being kept; cleared once the capture is loaded.
     */
    var captureReloadRequested: Boolean = false
    /**
     * Read by createInitialCamera only in screenshot mode; both stay 0 until loadScreenshotAngles
     * reads them from the app settings.
     */
    var screenshotAngleHorizontal: Float = 0.toFloat()
    var screenshotAngleVertical: Float = 0.toFloat()

    /**
     * Implemented by the UI host: every change this controller makes reaches the screens through
     * these methods.
     */
    interface ProjectCallbacks {

        fun onProjectSaved(reloadProjects: Boolean)

        fun onStateSaved()

        // The three collections are the configurations added, removed and updated; synchronous and
        // refresh default to false when a caller leaves them out.
        fun onProjectChanged(newProject: Project, reloadProjects: Boolean,
                             added: Collection<Configuration>, removed: Collection<Configuration>, updated: Collection<Configuration>,
                             synchronous: Boolean = false, refresh: Boolean = false)

        fun onRefresh()

        fun onViewUpdated()

        fun onEditorStateChanged()

        fun onItemStepChanged(step: ItemStep)

        fun onCaptureSelected(capture: BaseCapture, asReplacacableEnvironment: Boolean)

        fun onLoadPartsRequested(configuration: Configuration, changes: List<Pair2<String, Long>>, factor: Float)

        fun onConfigurationSelected(configuration: Configuration?)

        fun onAccessorySelectionChanged(configuration: Configuration?, accessory: Accessory?)

        fun onReset()

        fun onInstanceSelected(config: Long, instance: Long)

        fun onModeChanged()

        fun onSaveRequested()
    }

    enum class StepStatus {
        DONE,
        DOWNLOADING,
        ERROR,
        LOADING_IN_3D,
    }

    enum class LoadEventType {
        LOADING_FROM_CACHE,
        LOADING_IN_3D,
        UNLOADING_FROM_CACHE,
        UNLOADING_FROM_3D,
    }

    /**
     * Progress of one chooser item on one configuration instance. The counters let updateItemStep
     * hold the current step while several downloads for the same item are still open.
     */
    class ItemStep(
        val instanceId: Long,
        val item: PartChooserItem
    ) {

        /**
         * The same value that handleAction and findItemStep compute: the instance id folded onto
         * 0, then the item folded onto that. This is what lets all three reach one entry in
         * itemSteps.
         */
        val key: Long
            get() = CommonUtils.combineHashLong(CommonUtils.combineHashLong(0, instanceId), this.item)

        /**
         * Covers the key, step and both timestamps but none of the counters, so two steps that
         * differ only in their counts hash alike.
         */
        override fun hashCode(): Int {
            var hash = 0
            hash = CommonUtils.combineHash(hash, key)
            hash = CommonUtils.combineHash(hash, step)
            hash = CommonUtils.combineHash(hash, firstSeen)
            hash = CommonUtils.combineHash(hash, lastSeen)
            return hash
        }

        /**
         * Needs an exact class match, so a subclass instance is never equal. It compares instance
         * id, item, step and timestamps, and it ignores the counters.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other.javaClass != ItemStep::class.java) {
                return false
            }
            if (!CommonUtils.equalsNullable(instanceId, (other as ItemStep).instanceId)) return false
            if (!CommonUtils.equalsNullable(item, other.item)) return false
            if (!CommonUtils.equalsNullable(step, other.step)) return false
            if (!CommonUtils.equalsNullable(firstSeen, other.firstSeen)) return false
            return CommonUtils.equalsNullable(lastSeen, other.lastSeen)

        }

        var downloadCount: Int = 0
        var errorCount: Int = 0
        var doneCount: Int = 0
        var step: StepStatus = StepStatus.DONE
        var firstSeen: Long = 0
        var lastSeen: Long = 0
    }

    /**
     * One expected load or unload of a part. Instances sit in the lists of willHappen.
     */
    class PartLoadEvent(part: BasePart<*>, type: LoadEventType) : Serializable {
        internal val part: BasePart<*>
        internal val eventType: LoadEventType

        /**
         * Equal when the event type and the part are equal. updatePartEvent builds a fresh
         * instance and relies on this equality to remove the matching pending event.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other.javaClass != PartLoadEvent::class.java) return false
            if (!CommonUtils.equalsNullable(eventType, (other as PartLoadEvent).eventType)) return false
            return CommonUtils.equalsNullable(part, other.part)
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = CommonUtils.combineHash(hash, eventType)
            hash = CommonUtils.combineHash(hash, part)
            return hash
        }

        init {
            this.part = part
            this.eventType = type
        }
    }

    enum class PartAction {
        ADDED, REMOVED, LOADING_FROM_CACHE_ERROR, LOADING_IN_3D_ERROR, UNLOADING_FROM_CACHE_ERROR, UNLOADING_IN_3D_ERROR, WILL_LOAD_FROM_CACHE, WILL_UNLOAD_FROM_CACHE, CANCEL_LOADING, FINISH_CACHE_LOADING, FINISH_CACHE_UNLOADING, WILL_ADD_IN_3D, WILL_REMOVE_FROM_3D
    }

    /**
     * Keyed by the hash code of a chooser selection. Cleared when a clean session replaces the
     * state and on detach.
     */
    val shadeSearches = HashMap<Int, ShadeSearch>()


    /**
     * A val, so it is the same session object for the controller's whole life; replaceState and
     * applyPendingState hand it to mergeConfigurations instead of reassigning it.
     */
    val currentState: ConfigurationSession = ConfigurationSession()
    /**
     * Cleared in place by resetState.
     */
    var newState: ConfigurationSession = ConfigurationSession()

    @JvmField
    var loadMode: ConfigurationSession.ConfigurationAction = ConfigurationSession.ConfigurationAction.IDLE

    var searchState: Tracking.TrackingPhase = Tracking.TrackingPhase.SEARCHING

    val modelSelection: ModelSelection = ModelSelection()

    /**
     * The latest transform per configuration instance id, written by onTransformationStatus. An
     * entry leaves only when moveConfigurations applies it, or when detach clears the map.
     */
    val pendingMoves: MutableMap<Long, Transformations> = HashMap()
    /**
     * Cleared by detach.
     */
    val pendingAccessoryMoves: MutableMap<Pair2<Long, Long>, Transformations> = HashMap()
    /**
     * A selection asked for before its accessory existed in the configuration; onAccessoryAdded
     * retries it.
     */
    var pendingAccessoryIds: app.text.util.Pair2<Long, Long>? = null

    /**
     * Holds the last requested ids only when one of them could not be resolved, so that
     * replaceState can retry the request after a merge; otherwise it is left empty.
     */
    val displayedConfigIds = ArrayList<Long>()

    /**
     * Per pair of configuration instance id and part instance, the expected load events in the
     * order they were announced. findPartForInstance reads each list newest first.
     */
    val willHappen = HashMap<Pair2<Long, PartInstance>, MutableList<PartLoadEvent>>()

    var orientationState: Tracking.OrientationStatus = Tracking.OrientationStatus.ORIENTATION_NOT_ENOUGH

    var distanceStatus: Tracking.DistanceStatus = Tracking.DistanceStatus.DISTANCE_NOT_ENOUGH

    /**
     * Registering here is what makes onAccessoryAdded, onAccessoryRemoved and
     * onConfigurationRemoved run for the current project.
     */
    init {
        currentState.project.projectListener = this
    }

    /**
     * Returns the cached search for this selection, or creates and caches one. Two selections with
     * equal hash codes share one search.
     */
    fun getShadeSearch(partLoadingInfo: PartChooser.ChooserSelection): ShadeSearch {
        val hashcode = partLoadingInfo.hashCode()
        val result: ShadeSearch
        if (shadeSearches.containsKey(hashcode)) {
            result = shadeSearches[hashcode]!!
        } else {
            result = ShadeSearch(-2)
            shadeSearches.put(hashcode, result)
        }
        return result
    }

    /**
     * Holds only items in progress: updateItemStep stores a step on DOWNLOADING or LOADING_IN_3D
     * and removes it once it changes to DONE or ERROR.
     */
    val itemSteps = HashMap<Long, ItemStep>()

    /**
     * Rebuilds the selected configuration ids from the ids the UI displays. It returns true only
     * when every requested id was resolved and the selection differs from before; an empty list
     * changes nothing and returns false.
     */
    fun updateDisplayedConfigurations(displayedIds: List<Long>, notifyConfigSelection: Boolean): Boolean {
        // Cleared first, so ids from an earlier unresolved request don't linger once a request
        // resolves.
        displayedConfigIds.clear()
        if (displayedIds.isNotEmpty()) {
            // Read before the rebuild so it can be compared with the result afterwards.
            val oldVisible = currentState.getSelectedConfigurationIds()
            val displayedCount = displayedIds.size
            val store = currentState
            store.selectedConfigurationIds.clear()
            var missing = false
            for (id in displayedIds) {
                val config = store.findConfiguration(id)
                if (config == null || !config.canBeDisplayed()) {
                    // Negative ids that don't resolve are skipped without counting as missing.
                    if (id >= 0) {
                        missing = true
                    }
                } else if (!config.isRoom()) {
                    store.selectedConfigurationIds.add(id)
                }
            }
            // The selection built so far stays in place, partly filled, and the whole request is
            // kept for the retry in replaceState; the method returns false.
            if (missing) {
                displayedConfigIds.addAll(displayedIds)
            } else {
                val newVisibles = currentState.getSelectedConfigurationIds()
                // Example: old {4, 7} and new {7, 4} match, so the result is false; old {4} and
                // new {4, 9} differ in size, so the result is true.
                if (oldVisible.size != newVisibles.size || !oldVisible.containsAll(newVisibles)) {
                    if (notifyConfigSelection) {
                        // A configuration is reported only when exactly one id was requested.
                        // Several ids report null, as does an id that fails to resolve.
                        val selection = if (displayedCount == 1) currentState.findConfiguration(displayedIds[0]) else null
                        callbacks.onConfigurationSelected(selection)
                    }
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Only sessions that carry removed ids have any effect. Their removal is prepared on the
     * current session before the merge, and the change is reported synchronously.
     */
    fun applyPendingState(newState: ConfigurationSession) {
        val remove = newState.removedIds.isNotEmpty()
        if (remove) {
            currentState.prepareConfigurationsRemoval(newState, newState.removedIds)
            // Emptied after preparing, so a later call with the same session doesn't prepare the
            // same removal again.
            newState.removedIds.clear()
        }
        if (remove) {
            // Snapshot taken before the merge, so notifyStateChanged and its analytics can see the
            // configurations as they were.
            val projectBeforeChange = currentState.project.copy()
            newState.mergeConfigurations(currentState, true)
            notifyStateChanged(newState, projectBeforeChange, currentState.project, true)
        }
    }

    /**
     * Takes an incoming session as the new state. It applies queued moves, merges, retries the
     * displayed ids, drops caches the action invalidates and reports the change asynchronously.
     */
    fun replaceState(newState: ConfigurationSession) {
        // Copied before the moves are applied, so the report compares against the project as it
        // was.
        val projectBeforeChange = currentState.project.copy()
        // Writes still-queued user moves into the incoming project. Moves it can't apply stay
        // queued for a later call.
        moveConfigurations(newState.project)

        newState.mergeConfigurations(currentState, false)
        // The toList copy is needed: updateDisplayedConfigurations clears displayedConfigIds
        // before it iterates its argument.
        updateDisplayedConfigurations(displayedConfigIds.toList(), false)
        // A clean load means cached shade searches no longer apply.
        if (newState.currentAction.isClean) {
            shadeSearches.clear()
        }
        // A change to furniture makes the expected load events stale.
        if (newState.currentAction.changesFurnitures()) {
            willHappen.clear()
        }
        notifyStateChanged(newState, projectBeforeChange, newState.project, false)
    }

    fun resetState() {
        newState.reset(false)
    }


    /**
     * For environment types with ordinal 2 to 5, it empties the environment and its ids. It then
     * switches the UI to AR for a user capture when AR is available, and to the viewer otherwise.
     */
    fun clearEnvironmentIfNeeded() {
        // Throws when the environment has no type.
        val type = currentState.project.environment().type()!!
        when (type.ordinal) {
            2, 3, 4, 5 -> {
                currentState.project.environment().clear()
                currentState.project.removeAllIds()
                val mode = if (type == EnvironmentType.USER_CAPTURE && ModelConfiguration.isARAvailable) {
                    Mode3d.AR
                } else Mode3d.VIEWER
                AppController.getInterfaceStore().setMode(mode)
            }
        }
    }

    /**
     * Acts only when the given id is 0 or more and is the open project's id. It drops the
     * project's ids, reports the project with reloadProjects true and no configuration lists, then
     * clears the environment if it is not ready.
     */
    fun closeEnvironment(oldProjectId: Long) {
        if (oldProjectId > -1 && currentState.project.id() == oldProjectId) {
            currentState.project.removeAllIds()
            val project = currentState.project
            callbacks.onProjectChanged(project, true, emptyList(), emptyList(), emptyList())
            if (!isEnvironmentReady()) {
                clearEnvironmentIfNeeded()
            }
        }
    }

    /**
     * Needs to run before createInitialCamera in screenshot mode, or the angles are still 0.
     */
    fun loadScreenshotAngles() {
        screenshotAngleHorizontal = AppController.getAppImplementation().numberFor(ConfigKey.RALRALIX_VIEW_ANGLE_HORIZONTAL).toFloat()
        screenshotAngleVertical = AppController.getAppImplementation().numberFor(ConfigKey.RALRALIX_VIEW_ANGLE_VERTICAL).toFloat()
    }

    /**
     * Tells the host which capture was picked. The second argument is true when that capture is
     * the one the environment already shows: the white-page capture for type ordinal 1, or the
     * first user capture for ordinal 0. Any other type throws.
     */
    fun selectCapture(capture: BaseCapture) {
        when (capture.type()?.ordinal) {
            1 -> {
                val currentCapture = currentState.project.environment().whitePageCaptures().capture()
                callbacks.onCaptureSelected(capture, currentCapture != null && currentCapture.id() == capture.id())
            }
            0 -> {
                val currentCapture = currentState.project.environment().userCaptures().first()
                callbacks.onCaptureSelected(capture, currentCapture != null && currentCapture.id() == capture.id())
            }
            else -> throw IllegalArgumentException("Unsupported capture type : " + capture.type())
        }
    }

    val shadeCategory: ShadeCategory?
        get() {
            if (defaultShadeCategory == null) {
                // The cast throws if the data layer returns another type for shade categories.
                val shadeCategoryData = DataLayer.instance!!.get(DataLayer.DataType.SHADE_CATEGORIES) as ShadeCategoryData
                val shadeCategories = shadeCategoryData.shadeCategories()
                if (!shadeCategories.isEmpty()) {
                    defaultShadeCategory = shadeCategories[0]
                }
            }
            return defaultShadeCategory
        }

    fun setLoadMode(loadMode: ConfigurationSession.ConfigurationAction) {
        this.loadMode = loadMode
    }


    fun setEditorStates(editorState: List<DrawingAction>) {
        this.editorStates.clear()
        this.editorStates.addAll(editorState)
        callbacks.onEditorStateChanged()
    }

    /**
     * Records the mode change in analytics, closes an environment that the new mode can't keep,
     * then stores the mode and calls onModeChanged.
     */
    fun setMode3d(mode3d: Mode3d) {
        val old3dMode = this.mode3d
        if (old3dMode != mode3d) {
            // this.mode3d still holds the old mode here, so analytics receives the old and the new
            // mode.
            Analytics.trackModeChange(this.mode3d, mode3d, currentState)
        }
        // Without an environment type nothing is closed.
        currentState.project.environment().type()?.let {
            when (it.ordinal) {
                // Environment type ordinal 1 is closed when one of the listed editing or freeze
                // modes is entered.
                1 -> when (mode3d) {
                    Mode3d.MASK_EDITOR, Mode3d.LINE_EDITOR, Mode3d.ERASER,
                    Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED, Mode3d.VERTICALITY
                    -> {
                        closeEnvironment(currentState.project.id())
                        currentState.project.environment().setType(EnvironmentType.NONE)
                    }
                    else -> {
                    }
                }
                // Environment types with ordinals 2 to 4 are closed when the mode becomes AR or
                // the viewer.
                2, 3, 4 -> {
                    if (mode3d == Mode3d.AR || mode3d == Mode3d.VIEWER) {
                        closeEnvironment(currentState.project.id())
                        currentState.project.environment().setType(EnvironmentType.NONE)
                    }
                }
                else -> {
                }
            }
        }
        this.mode3d = mode3d
        callbacks.onModeChanged()
    }

    /**
     * Three cases: the same pair as the current selection does nothing; a null id clears the
     * selection; a new pair selects the accessory if it exists, or waits for it. The host hears
     * only about real selections and clears.
     */
    fun setSelectedAccessory(configId: Long?, accessoryId: Long?) {
        var selectedConfiguration: Configuration? = null
        var selectedAccessory: Accessory? = null
        // Reset first, so each call replaces any earlier request still waiting for its accessory.
        pendingAccessoryIds = null
        var transmit = false
        val oldIds = currentState.pendingIdMap
        // True only when both ids are non-null and equal the current pair. With no current pair,
        // oldIds?.first is null and the code falls through to the lookup.
        if (!(configId == null || accessoryId == null || configId != oldIds?.first || accessoryId != oldIds?.second)) {
            // Old ids are good. No modification. And no new.
        } else if (configId == null || accessoryId == null) {
            // Clearing is reported only when something was selected; the callback then receives
            // two nulls.
            if (currentState.pendingIdMap != null) {
                transmit = true
            }
            currentState.pendingIdMap = null
        } else {
            val configuration = currentState.findConfiguration(configId)
            selectedAccessory = configuration?.accessoryForInstanceId(accessoryId)
            if (selectedAccessory != null) {
                // Select this one.
                selectedConfiguration = selectedAccessory.configuration()!!
                currentState.pendingIdMap = Pair2(configId, accessoryId)
                transmit = true
            } else {
                // Not found yet.
                pendingAccessoryIds = Pair2(configId, accessoryId)
            }
        }
        if (transmit) {
            callbacks.onAccessorySelectionChanged(selectedConfiguration, selectedAccessory)
        }
    }


    /**
     * False when the configuration isn't found, as well as when the instance isn't opaque.
     */
    fun isInstanceOpaque(configId: Long, instanceId: Long): Boolean {
        val project = currentState.project
        project.getConfiguration(configId, true)?.let {
            val state = it.instanceState(instanceId)
            if (state.isOpaque) {
                return true
            }
        }
        return false
    }

    /**
     * Environment types with ordinals 2 to 5 are ready only when the environment holds something;
     * every other type counts as ready. A missing type throws.
     */
    fun isEnvironmentReady(): Boolean {
        val environment = currentState.project.environment()
        val type = environment.type()!!
        return when (type.ordinal) {
            2, 3, 4, 5 -> !environment.isEmpty()
            else -> true
        }
    }

    /**
     * Records what a part action means for the expected load events, then passes the action to
     * handleAction for item progress. With no configuration, a silent crash report carrying the
     * part is sent and nothing else happens.
     */
    fun handlePartAction(action: PartAction, configuration: Configuration?, part: BasePart<*>, item: PartChooserItem?) {
        if (configuration == null) {
            val report = CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT,
                IllegalArgumentException("Cannot find configuration for part action."))
            CrashReporter.silent(report.throwable).addFurnitureParts(listOf(part))
            report.report()
        } else {
            val instanceId = configuration.instanceId()
            when (action) {
                PartAction.ADDED -> {
                    // The configuration stores a copy of the part, not the caller's instance.
                    configuration.storeDisplayedPart(part.copy())
                    // Part type ordinal 1 goes to the assembly theme instance and ordinal 2 to the
                    // theme instance; any other type throws before handleAction runs.
                    when (part.partType()?.ordinal) {
                        1 -> {
                            configuration.assemblyThemeInstance().applyPart(part)
                            // willLoad false removes the LOADING_IN_3D event that WILL_ADD_IN_3D
                            // added, since the load has now happened.
                            addLoadIn3d(instanceId, part, false)
                        }
                        2 -> {
                            configuration.themeInstance().applyPart(part)
                            addLoadIn3d(instanceId, part, false)
                        }
                        else -> throw IllegalArgumentException("Unsupported type " + part.partType())
                    }
                }
                PartAction.REMOVED -> {
                    if (part is Accessory) {
                        // Only accessories carry anchor data to clean before the unload event is
                        // settled.
                        configuration.cleanAnchorConfiguration(part)
                    }
                    addUnloadFrom3d(instanceId, part, false)
                }
                // Errors, cancels and finishes settle the matching pending event (willLoad false),
                // while the WILL_ actions announce one (willLoad true).
                PartAction.LOADING_FROM_CACHE_ERROR -> addLoadFromCache(instanceId, part, false)
                PartAction.LOADING_IN_3D_ERROR -> addLoadIn3d(instanceId, part, false)
                PartAction.UNLOADING_FROM_CACHE_ERROR -> addUnloadFromCache(instanceId, part, false)
                PartAction.UNLOADING_IN_3D_ERROR -> addUnloadFrom3d(instanceId, part, false)
                PartAction.WILL_LOAD_FROM_CACHE -> addLoadFromCache(instanceId, part, true)
                PartAction.WILL_UNLOAD_FROM_CACHE -> addUnloadFromCache(instanceId, part, true)
                PartAction.CANCEL_LOADING -> addLoadFromCache(instanceId, part, false)
                PartAction.FINISH_CACHE_LOADING -> addLoadFromCache(instanceId, part, false)
                PartAction.FINISH_CACHE_UNLOADING -> addUnloadFromCache(instanceId, part, false)
                PartAction.WILL_ADD_IN_3D -> addLoadIn3d(instanceId, part, true)
                PartAction.WILL_REMOVE_FROM_3D -> addUnloadFrom3d(instanceId, part, true)
                else -> {
                    val report = CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT,
                        IllegalArgumentException("Cannot take action (${action.name}) on part"))
                    CrashReporter.silent(report.throwable).addFurnitureParts(listOf(part))
                    report.report()
                }
            }
            // Runs for every action once a configuration is known, after the event bookkeeping.
            handleAction(action, configuration, item)
        }
    }

    /**
     * Same as handlePartAction without a part: only item progress is updated. A null configuration
     * is reported silently.
     */
    fun handleElementAction(action: PartAction, configuration: Configuration?, item: PartChooserItem?) {
        if (configuration == null) {
            CrashReporter.ReportConfig(
                            CrashReporter.ReportType.SILENT,
                            IllegalArgumentException("Cannot find configuration for element action.")
                    ).report()
        } else {
            handleAction(action, configuration, item)
        }
    }

    /**
     * Tries each queued move on the given project. Moves the project accepts leave the queue,
     * while those it returns null for stay queued. Returns only the configurations whose result
     * flag is true.
     */
    fun moveConfigurations(project: Project): MutableList<Configuration> {
        val updatedConfigs = mutableListOf<Configuration>()
        val iterator = this.pendingMoves.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val configurationId = entry.key
            val newTransform = entry.value
            val movedConfiguration = project.moveConfiguration(configurationId, newTransform)
            if (movedConfiguration != null) {
                iterator.remove()
                if (movedConfiguration.second) {
                    updatedConfigs.add(movedConfiguration.first)
                }
            }
        }
        return updatedConfigs
    }

    /**
     * In screenshot mode the angles come from loadScreenshotAngles, otherwise from the model
     * defaults. The position factor is read from the app settings, and the target is a zero
     * vector.
     */
    fun createInitialCamera(): CameraController.CameraSettings {
        val inScreenshotMode = ModelConfiguration.isScreenshotGenerator
        val defaultAngleH = if (inScreenshotMode) screenshotAngleHorizontal
        else ModelConfiguration.cameraDefaultAngleHorizontal
        // The minus negates whichever branch is chosen: a vertical angle of 30 becomes -30 in both
        // modes.
        val defaultAngleV = -if (inScreenshotMode) screenshotAngleVertical
        else ModelConfiguration.cameraDefaultAngleVertical
        return CameraController.CameraSettings(
                -1,
                -1,
                defaultAngleH,
                defaultAngleV,
                AppController.getAppImplementation().numberFor(ConfigKey.CAMERA_INITIAL_POSITION_FACTOR).toFloat(),
                Vector3()
        )
    }

    /**
     * Reports one configuration with refresh set, for the current project and without reloading
     * the project list.
     */
    fun notifyConfigurationChanged(configuration: Configuration) {
        callbacks.onProjectChanged(currentState.project, false, emptyList(),
            listOf(configuration), emptyList(), refresh = true
        )

    }

    fun addLoadFromCache(instanceId: Long, part: BasePart<*>, willLoad: Boolean) {
        updatePartEvent(instanceId, part, LoadEventType.LOADING_FROM_CACHE, willLoad)
    }

    fun addLoadIn3d(instanceId: Long, part: BasePart<*>, willLoad: Boolean) {
        updatePartEvent(instanceId, part, LoadEventType.LOADING_IN_3D, willLoad)
    }

    /**
     * willLoad true appends the event to the list for the part instance, creating the list if
     * needed. willLoad false removes one equal event and drops the list once it is empty. Example:
     * WILL_ADD_IN_3D adds [LOADING_IN_3D]; ADDED then removes it, and the key disappears. A settle
     * with no list is ignored.
     */
    fun updatePartEvent(instanceId: Long, part: BasePart<*>, eventType: LoadEventType, willLoad: Boolean) {
        val instance = Pair2(instanceId, part.relationship())
        val newEvent = PartLoadEvent(part, eventType)
        if (this.willHappen.containsKey(instance)) {
            val eventSlice = this.willHappen[instance]!!
            if (willLoad) {
                eventSlice.add(newEvent)
            } else {
                eventSlice.remove(newEvent)
                if (eventSlice.isEmpty()) {
                    this.willHappen.remove(instance)
                }
            }
        } else if (willLoad) {
            this.willHappen[instance] = mutableListOf(newEvent)
        }
    }

    /**
     * Looks up the in-progress step of an item with the same key formula as ItemStep.key; null
     * when nothing is in progress.
     */
    fun findItemStep(configuration: Configuration, item: PartChooserItem?): ItemStep? {
        val key = CommonUtils.combineHashLong(
                CommonUtils.combineHashLong(0, configuration.instanceId()),
                item
        )
        return itemSteps[key]
    }

    fun addUnloadFrom3d(instanceId: Long, part: BasePart<*>, willLoad: Boolean) {
        updatePartEvent(instanceId, part, LoadEventType.UNLOADING_FROM_3D, willLoad)
    }

    fun addUnloadFromCache(instanceId: Long, part: BasePart<*>, willLoad: Boolean) {
        updatePartEvent(instanceId, part, LoadEventType.UNLOADING_FROM_CACHE, willLoad)
    }

    /**
     * Predicts which part an instance will show by starting from the part the configuration holds
     * and replaying pending events newest first. The displayed flag decides whether cache events
     * count; only the newest 3D event of this type counts. A type ordinal other than 1 or 2
     * throws.
     */
    fun findPartForInstance(instanceId: Long, instance: PartInstance, partType: ModelType, displayed: Boolean): BasePart<*>? {
        // Null when the configuration isn't found, and then only events can supply a part.
        var existingPart: BasePart<*>? = currentState.project.getConfiguration(instanceId, true)?.let {
            when (partType.ordinal) {
                1 -> it.accessories()[instance]
                2 -> it.shades()[instance]
                else -> throw IllegalArgumentException("Unknown part type")
            }
        }
        val eventSlice = willHappen[Pair2(instanceId, instance)]
        if (eventSlice != null && !eventSlice.isEmpty()) {
            var keepGoing = true
            var isFirst = true
            // Newest first, since events are appended as they are announced.
            for (i in eventSlice.indices.reversed()) {
                if (!keepGoing) {
                    break
                }
                val event = eventSlice[i]
                // Events for the other part type on the same instance are skipped.
                if (event.part.partType() != partType) continue
                when (event.eventType) {
                    // When displayed, a cache load decides the result and stops the replay, even
                    // if a newer 3D event was seen. Example: [cache load C, 3D load A] gives A
                    // first, then C, so C is returned.
                    LoadEventType.LOADING_FROM_CACHE -> {
                        if (displayed) {
                            existingPart = event.part
                            keepGoing = false
                        }
                    }
                    // Only the newest 3D event sets the result. Older 3D events are ignored, but
                    // the replay goes on so a cache event can still decide when displayed.
                    LoadEventType.LOADING_IN_3D -> {
                        if (isFirst) {
                            existingPart = event.part
                        }
                        isFirst = false
                    }
                    // When displayed, a pending cache unload means nothing is shown, and the
                    // replay stops.
                    LoadEventType.UNLOADING_FROM_CACHE -> {
                        if (displayed) {
                            existingPart = null
                            keepGoing = false
                        }
                    }
                    // Example with displayed false: [3D load A, 3D unload B] is replayed as B,
                    // which sets null, then A, which is not first and is ignored, so the result is
                    // null.
                    LoadEventType.UNLOADING_FROM_3D -> {
                        if (isFirst) {
                            existingPart = null
                        }
                        isFirst = false
                    }
                    else -> {
                        throw IllegalArgumentException("Unsupported event type : ${event.eventType}")
                    }
                }
            }
        }
        return existingPart
    }

    /**
     * Maps each action to an item step status. A missing item gives a null step, which
     * updateItemStep ignores.
     */
    fun handleAction(action: PartAction, configuration: Configuration, item: PartChooserItem?) {
        val instanceId = configuration.instanceId()
        val itemKey = CommonUtils.combineHashLong(
                CommonUtils.combineHashLong(0, instanceId),
                item
        )
        val step: ItemStep? = if (item != null) {
            // A new step isn't in itemSteps yet; updateItemStep stores it only for DOWNLOADING or
            // LOADING_IN_3D.
            itemSteps[itemKey] ?: ItemStep(instanceId, item = item)
        } else null
        when (action) {
            // A finished add, remove or cancel counts as DONE, and errors count as ERROR.
            PartAction.ADDED, PartAction.REMOVED, PartAction.CANCEL_LOADING -> updateItemStep(step, StepStatus.DONE)
            PartAction.LOADING_IN_3D_ERROR, PartAction.LOADING_FROM_CACHE_ERROR, PartAction.UNLOADING_IN_3D_ERROR, PartAction.UNLOADING_FROM_CACHE_ERROR -> updateItemStep(
                    step,
                    StepStatus.ERROR
            )
            PartAction.WILL_LOAD_FROM_CACHE -> updateItemStep(step, StepStatus.DOWNLOADING)
            PartAction.WILL_ADD_IN_3D -> updateItemStep(step, StepStatus.LOADING_IN_3D)
            // These actions leave the item's progress unchanged.
            PartAction.WILL_UNLOAD_FROM_CACHE, PartAction.FINISH_CACHE_LOADING, PartAction.FINISH_CACHE_UNLOADING, PartAction.WILL_REMOVE_FROM_3D -> {
            }
            else -> CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT,
                    IllegalArgumentException("Cannot take action (" + action.name + ") on element")).report()
        }
    }

    /**
     * Counts the status, keeps the current step while downloads are still open, stores or removes
     * the step in itemSteps, and calls onItemStepChanged only when the step really changed.
     */
    fun updateItemStep(step: ItemStep?, stepParam: StepStatus) {
        if (step == null) return
        var newStep = stepParam
        // Updating counters; a finished download keeps the current step while other downloads are pending.
        when (stepParam) {
            StepStatus.DONE -> {
                step.doneCount++
                if (step.step != newStep && step.errorCount + step.doneCount < step.downloadCount) {
                    newStep = step.step
                }
            }
            StepStatus.DOWNLOADING -> step.downloadCount++
            StepStatus.ERROR -> {
                step.errorCount++
                if (step.step != newStep && step.downloadCount > step.doneCount + step.errorCount) {
                    newStep = step.step
                }
            }
            StepStatus.LOADING_IN_3D -> {
            }
        }

        var changed = false
        if (step.step != newStep) {
            step.step = newStep
            changed = true
        }
        // An unchanged step is not removed, because && skips the remove when changed is false. The
        // step reports a change only if it was in the map; a fresh step that reaches DONE stays
        // DONE and reports nothing.
        when (stepParam) {
            StepStatus.DOWNLOADING, StepStatus.LOADING_IN_3D -> {
                itemSteps[step.key] = step
            }
            StepStatus.ERROR,
            StepStatus.DONE -> changed = changed && itemSteps.remove(step.key) != null
        }
        if (changed) {
            callbacks.onItemStepChanged(step)
        }
    }

    /**
     * Retries a selection that was waiting for its accessory; if the accessory is still missing,
     * the ids stay pending.
     */
    override fun onAccessoryAdded(configuration: Configuration, accessory: Accessory) {
        pendingAccessoryIds?.let {
            setSelectedAccessory(it.first, it.second)
        }
    }

    /**
     * Clears the accessory selection only when the removed accessory is the selected one in the
     * selected configuration, and no replacement carries the same instance id; swapping in place
     * keeps the selection.
     */
    override fun onAccessoryRemoved(configuration: Configuration, accessory: Accessory, replacement: Accessory?) {
        val selectedIds = currentState.pendingIdMap
        if (selectedIds != null) {
            val configInstanceId = selectedIds.first
            val accessoryInstanceId = selectedIds.second
            if (configInstanceId != null && configInstanceId == configuration.instanceId()) {
                val id = accessory.relationship().id()
                if (accessoryInstanceId != null && accessoryInstanceId == id
                    && (replacement == null || replacement.relationship().id() != accessoryInstanceId)) {
                    setSelectedAccessory(null, null)
                }
            }
        }
    }

    /**
     * Drops the configuration from the selection and clears an accessory selection that belonged
     * to it.
     */
    override fun onConfigurationRemoved(configuration: Configuration) {
        currentState.selectedConfigurationIds.remove(configuration.instanceId())
        val selectedIds = currentState.pendingIdMap
        if (selectedIds != null) {
            val configInstanceId = selectedIds.first
            if (configInstanceId != null && configInstanceId == configuration.instanceId()) {
                setSelectedAccessory(null, null)
            }
        }
    }

    /**
     * Reports only actions that change furniture; for any other action it does nothing. It records
     * analytics, then calls onProjectChanged with lists chosen by the action's ordinal, and
     * finally reports the single selected configuration.
     */
    fun notifyStateChanged(fromStore: ConfigurationSession, projectBeforeChange: Project, newState: Project, synchronous: Boolean) {
        val incomingProject = fromStore.project
        if (fromStore.currentAction.changesFurnitures()) {
            // A clean action counts every configuration of the previous project as removed; start
            // times are recorded for the new project only on the asynchronous path.
            if (fromStore.currentAction.isClean) {
                Analytics.trackRemovedAllConfigurations(mode3d, projectBeforeChange)
                if (!synchronous) {
                    Analytics.recordMissingStartTimes(mode3d, newState)
                }
            } else {
                if (!synchronous && fromStore.currentAction.isAdditive) {
                    Analytics.recordMissingStartTimes(mode3d, incomingProject)
                }
                if (fromStore.currentAction.isNegative) {
                    Analytics.trackRemovedConfigurations(mode3d, fromStore.configurationsToRemove, newState)
                }
            }
            // A different project id asks the host to reload its project list.
            val idChanged = projectBeforeChange.id() != newState.id()
            when (fromStore.currentAction.ordinal) {
                // Ordinal 1: everything incoming reported as added, with refresh.
                1 ->
                    callbacks.onProjectChanged(
                        newState,
                        idChanged,
                        incomingProject.allConfigurations(),
                        emptyList(),
                        emptyList(),
                        synchronous,
                        true
                    )
                // Ordinal 2: incoming configurations added, and the previous project's
                // configurations in the updated list, without refresh.
                2 ->
                    callbacks.onProjectChanged(
                        newState,
                        idChanged,
                        incomingProject.allConfigurations(),
                        emptyList(),
                        projectBeforeChange.allConfigurations(),
                        synchronous
                    )
                // Ordinals 3 and 4: no configuration lists.
                3, 4 ->
                    callbacks.onProjectChanged(
                        newState,
                        idChanged,
                        emptyList(),
                        emptyList(),
                        emptyList(),
                        synchronous
                    )
                // Ordinal 5: the configurations to remove, in the updated list, with refresh.
                5 ->
                    callbacks.onProjectChanged(
                        newState,
                        idChanged,
                        emptyList(),
                        emptyList(),
                        fromStore.configurationsToRemove,
                        synchronous,
                        true
                    )
                // Ordinals 6 and 7: incoming configurations as added and the configurations to
                // remove as updated, with refresh. Other ordinals report no project change but
                // still reach the selection report below.
                6, 7 ->
                    callbacks.onProjectChanged(
                        newState,
                        idChanged,
                        incomingProject.allConfigurations(),
                        emptyList(),
                        fromStore.configurationsToRemove,
                        synchronous,
                        true
                    )
                else -> {
                }
            }
            callbacks.onConfigurationSelected(this.currentState.singleSelectedConfiguration)
        }
    }

    /**
     * Brings the saved project's id, name, photo, tags and configuration ids into the current
     * draft, then tells the host. Applied moves are reported as a project change; otherwise
     * onProjectSaved runs only when something differed or forceSave is set.
     */
    fun saveProject(savedProject: Project, forceSave: Boolean = false) {
        val idChanged = currentState.project.id() != savedProject.id()
        // Queued moves are applied to the saved project, not to the current draft.
        val updatedConfigs = moveConfigurations(savedProject)
        var hasChanged = false
        val currentDraft = currentState

        // With a different id nothing is copied into the draft; idChanged alone makes the save
        // count as a change.
        if (!idChanged) {
            hasChanged = currentDraft.project.id() != savedProject.id()
            currentDraft.project.setId(savedProject.id())
            // Clears the draft's modified flag as part of taking over the saved state.
            currentDraft.project.clearModified()
            if (savedProject.isSavedForUser) {
                currentDraft.project.setSavedForUser()
            }
            // Each comparison runs only until the first difference. Example: same id with name "A"
            // saved as "B" makes hasChanged true, and the host gets onProjectSaved(false).
            if (!hasChanged) hasChanged = currentDraft.project.name() != savedProject.name()
            currentDraft.project.setName(savedProject.name())

            if (!hasChanged) hasChanged = currentDraft.project.photo() != savedProject.photo()
            currentDraft.project.setPhoto(savedProject.photo())

            if (!hasChanged) hasChanged = currentDraft.project.tags() != savedProject.tags()
            currentDraft.project.tags().clear()
            currentDraft.project.tags().addAll(savedProject.tags())

            // Configurations are matched by instance id; saved ones without a match in the draft
            // are skipped.
            for (config in savedProject.allConfigurations()) {
                val storedConfig = currentDraft.findConfiguration(config.instanceId())
                if (storedConfig != null) {
                    if (!hasChanged) hasChanged = storedConfig.getId() != config.getId()
                    storedConfig.setId(config.getId())
                }
            }
        }
        hasChanged = hasChanged || idChanged || forceSave
        if (!updatedConfigs.isEmpty()) {
            callbacks.onProjectChanged(currentState.project, idChanged, emptyList(), updatedConfigs, emptyList())
        } else if (hasChanged) {
            callbacks.onProjectSaved(idChanged)
        }
    }

    /**
     * Null ids, an unknown configuration or an unknown accessory each give null.
     */
    fun findAccessory(accessoryIds: Pair2<Long, Long>?): Accessory? {
        var oldAccessory: Accessory? = null
        if (accessoryIds != null) {
            oldAccessory = currentState.findConfiguration(accessoryIds.first)?.accessoryForInstanceId(accessoryIds.second)
        }
        return oldAccessory
    }



    // For ConfiguratorModel.kt.
    /** Tells the callbacks that the pending loads and their steps were dropped, so views refresh. */
    fun notifyLoadsCleared() {
        callbacks.onRefresh()
    }
    // For ConfiguratorLoader: the mode the configurator shows, which says what it displays.
    val settings: Mode3d get() = mode3d

    // For ConfiguratorHost.kt.
    /**
     * Drops what was pending for the 3D view being unbound (shade searches, expected load events,
     * queued moves, item steps); the project itself stays.
     */
    fun detach() {
        shadeSearches.clear()
        willHappen.clear()
        pendingMoves.clear()
        pendingAccessoryMoves.clear()
        pendingAccessoryIds = null
        itemSteps.clear()
    }

    // For ScriptController.
    /**
     * The camera of a script's automatic shot when its driver gives none: the initial camera,
     * which in the screenshot generator looks from the configured screenshot angles.
     */
    fun cameraSettings(): CameraController.CameraSettings = createInitialCamera()

    // For ConfiguratorHost.kt: opening and loading what the configurator shows, and the 3D view's
    // status streams the host subscribes to once the view is displayed.

    /** Set once the current session was handed to the 3D view by [load]. */
    private var loaded = false

    /**
     * Becomes true on the first load(); nothing here sets it back.
     */
    fun isLoaded(): Boolean = loaded

    /**
     * Hands the current session to the 3D view as a clean load that keeps the transformations, so
     * the scene shows what the state holds.
     */
    fun load() {
        loaded = true
        val session = currentState.copy()
        session.currentAction = ConfigurationSession.ConfigurationAction.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        AppController.getInterfaceStore().loadSession(session)
    }

    /**
     * Opens the configurator (on the UI thread, as the host's calls need): in [mode] when one is
     * given, then with [session] when one is given; with only [projectId], the project open is
     * shown again when it is that project.
     */
    fun open(mode: Mode3d?, session: ConfigurationSession?, projectId: Long?) {
        // Mode first, then the session, in one task on the UI scheduler.
        AppController.getAppImplementation().uiScheduler().scheduleDirect {
            val actions = AppController.getInterfaceStore()
            if (mode != null) {
                actions.setMode(mode)
            }
            if (session != null) {
                actions.loadSession(session)
            } else if (projectId != null && projectId == currentState.project.id()) {
                load()
            }
        }
    }

    /**
     * Writes the queued moves into the current project at once and tells the callbacks of the
     * configurations moved, so a screenshot taken next shows them where the user left them.
     */
    fun flush() {
        val project = currentState.project
        val moved = moveConfigurations(project)
        if (moved.isNotEmpty()) {
            // Moved configurations go in the updated list, with synchronous set.
            callbacks.onProjectChanged(project, false, emptyList(), emptyList(), moved, true)
        }
    }

    /**
     * Collects the touches of the 3D view until cancelled: each one changes what the view shows
     * (the camera moves under the finger), so the displayed views are told the view was updated.
     */
    suspend fun collectClicks() {
        // Without a 3D view there is nothing to collect.
        val touches = (CommandService.instance ?: return).viewer.sceneHolder.touchSignal
        // Suspends until the touch stream completes or the coroutine is cancelled.
        suspendCancellableCoroutine<Unit> { continuation ->
            val subscription = touches.subscribe(object : app.subject.Observer<Boolean> {
                override fun onNext(value: Boolean) {
                    callbacks.onViewUpdated()
                }

                override fun onComplete() {
                    // The isActive check keeps a completion arriving after cancellation, or a
                    // second completion, from resuming the continuation again.
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
            })
            // Cancelling the collector ends the subscription.
            continuation.invokeOnCancellation { subscription.dispose() }
        }
    }

    /** The 3D view is loaded: nothing is pending any more and the views refresh. */
    fun onLoadingFinished() {
        loadMode = ConfigurationSession.ConfigurationAction.IDLE
        // Any expected events left over are dropped, so findPartForInstance falls back to the
        // configurations' own parts.
        willHappen.clear()
        callbacks.onRefresh()
    }

    /** The view finder's tracking phase changed. */
    fun onViewFinderInput(phase: Tracking.TrackingPhase) {
        // The host is told only of a real change of phase.
        if (searchState != phase) {
            searchState = phase
            callbacks.onViewUpdated()
        }
    }

    /** The user moved a configuration: the move is queued until the project is saved or flushed. */
    fun onTransformationStatus(move: Pair2<Long, Transformations>) {
        // A later move of the same configuration replaces the earlier queued one.
        pendingMoves[move.first] = move.second
        hasPendingChange = true
    }

    // For ProjectRefreshAction.kt.
    /** Asks the host to refresh its screens with the state as it is. */
    fun refresh() = callbacks.onRefresh()
}
