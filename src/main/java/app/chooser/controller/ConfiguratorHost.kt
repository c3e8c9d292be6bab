/*
 * Drives the 3D configurator screen by routing user actions, lifecycle calls and project callbacks
 * to the presenter, scene model, capture tools, dialogs, script controller and the viewer's
 * CommandService. User actions enter through onAction: a case either handles the action and
 * returns, or falls through to every registered ActionListener. Edits never change
 * projectState.currentState in place; a copy is edited and handed to model.loadState, and
 * ProjectController reports the results back through projectCallbacks, which save the project and
 * notify the listener sets. bind wires the sub-controllers, onStart sets isStarted and replays a
 * deferred open, on3DDisplayed sets up the viewer and its streams under ControllerEvent keys, and
 * onStop and unbind undo this. saveState and restoreState carry dialog, eraser, screenshot and
 * presenter flags across a restart in a map keyed by SessionFlag values.
 */
package app.chooser.controller

import app.chooser.BaseConfiguratorController
import app.chooser.ChooserBaseView
import app.chooser.controller.ConfiguratorActions.SessionFlag as ConfiguratorEvent
import app.capture.flow.CaptureCameraReset
import app.capture.flow.CaptureController
import app.capture.flow.CaptureRequestAction
import app.capture.flow.CaptureRestartAction
import app.capture.flow.CaptureStopAction
import app.capture.flow.ArModeSwitch
import app.capture.flow.ConfiguratorCapturesImpl
import app.capture.flow.WhitePageCaptureMergeAction
import app.chooser.controller.capture.WhitePagePauseAction
import app.chooser.controller.capture.WhitePageResumeAction
import app.configurator.model.ArStateController
import app.configurator.model.ConfiguratorModel
import app.configurator.model.ConfiguratorSelections
import app.configurator.model.DialogManager
import app.chooser.controller.managers.ListenerRegistry
import app.configurator.model.Load3dAction
import app.chooser.controller.managers.ModelAddPartAction
import app.chooser.controller.managers.ThemeLoadAction
import app.configuration.export.ExportSuccessLogger
import app.configuration.export.ScriptActionHandler
import app.configuration.export.ScriptController
import app.configuration.export.ViewActionLambda
import app.chooser.controller.managers.script.ViewLambdaStart
import app.chooser.controller.ui.CameraListenerAdded
import app.configurator.presenter.ConfigOpenRequest
import app.chooser.controller.ui.ConfigOpenRequestFromConfig
import app.configurator.presenter.ConfiguratorPresenter
import app.chooser.controller.ui.ConfiguratorPresenterImpl
import app.configurator.presenter.ToolboxView.ToolboxMode
import app.chooser.controller.ui.FurnitureChooserRequest
import app.chooser.controller.ui.FurniturePositioningRequestAction
import app.configurator.presenter.ItemRefreshLambda
import app.configurator.presenter.OpenAccessoryChooser
import app.chooser.controller.ui.PresenterStartAction
import app.chooser.controller.ui.ProjectQuickCreateAction
import app.chooser.controller.ui.RecapCloseAction
import app.chooser.controller.ui.SavedStateUpdate
import app.chooser.controller.ui.ViewResetAction
import app.configurator.presenter.ViewUpdateLambda
import app.chooser.products.ProductsControllerImpl
import app.crash.report.CrashReporter
import app.listeners.AccessoryListener
import app.listeners.ActionListener
import app.listeners.ActionsChangedListener
import app.listeners.CameraModeListener
import app.listeners.ConfigurationListener
import app.listeners.DismissListener
import app.listeners.DisplayListener
import app.listeners.ModeListener
import app.listeners.ProjectViewListener
import app.listeners.ToggleListener
import app.listeners.VisibilityListener
import app.analytics2.Analytics
import app.analytics2.AppController
import app.settings.AppSettings
import app.analytics2.AnalyticsSink.AppEvent as AnalyticsEvent
import app.project.state.ConfigurationSession
import app.project.state.ConfiguratorMode
import app.project.state.ProjectController
import app.configurator.load.CancelAllJobsAction
import app.utils.ConfigurationNavigation
import app.configurator.load.FurnitureLoadAction
import app.configurator.load.PreferenceCountWriter
import app.configurator.load.PreferencesAccess
import app.utils.PreviousFurnitureLoadAction
import app.utils.RxUtils
import app.configuration.parts.PartAddingData
import app.configuration.parts.PartRemovingData
import app.utils.share.ShareType
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.UserCaptures
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import app.text.util.Pair2
import app.core.ComponentAccess
import app.configuration.bridge.LoadDepth
import app.cart.store.BookmarksTable
import app.cart.store.StorageDatabase.StorageType
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache
import app.errors.SimpleException
import app.configuration.accessory.PreferencesData
import datalayer.local.files.CaptureFiles
import app.cart.store.StorageDatabase
import engine.commands.CommandService
import command.MaskSaver
import app.editor.actions.AdvancedSelectionCommand
import app.editor.actions.ApplyFurnitureCommand
import app.editor.actions.CameraZoomCommand
import engine.commands.impl.ClearSelectionCommand
import app.editor.actions.ConfigPOIColorCommand
import app.editor.actions.ConfigurePointCloudCommand
import app.editor.actions.DisablePOIMobilityCommand
import app.editor.actions.EnableDimensionBoxOrientationCommand
import app.editor.actions.EnableFurnitureAdjustmentCommand
import engine.commands.impl.EnablePoiHidingCommand
import engine.commands.impl.EnableSceneScaleCommand
import app.editor.actions.EnableShadowsCommand
import app.editor.actions.MagnetismCommand
import engine.commands.impl.ResetCameraCommand
import engine.commands.impl.ResetEditorCommand
import app.editor.actions.ScreenDimensionAction
import app.editor.actions.SelectionColorCommand
import app.editor.actions.SelectionScaleCommand
import app.editor.actions.SetActiveViewCommand
import app.editor.actions.SetAlignmentBehindCommand
import engine.commands.impl.SetAntialiasCommand
import app.editor.actions.SetCameraCollisionCommand
import engine.commands.impl.SetCameraPoseCommand
import engine.commands.impl.SetCameraVectorCommand
import engine.commands.impl.SetCameraZoomCommand
import engine.commands.impl.SetEditorModeCommand
import app.editor.actions.SetEnabledCommand
import engine.commands.impl.SetFloorHeightCommand
import app.editor.actions.SetFovFactorCommand
import engine.commands.impl.SetLightCommand
import app.editor.actions.SetLightDirectionCommand
import app.editor.actions.SetLuminosityCommand
import engine.commands.impl.SetMaskPhotoCommand
import app.editor.actions.SetOpacityCommand
import app.editor.actions.SetScaleCommand
import app.editor.actions.SetShowGridCommand
import app.editor.actions.SetTrackingModeCommand
import app.editor.actions.SetWhitePageSizeCommand
import app.editor.actions.UpdateViewCommand
import app.editor.actions.ViewerCameraAction
import engine.commands.impl.ViewerCameraItem
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import app.geom.vector4.Color2
import app.tracking.Tracking.TrackingPhase
import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.concurrent.TimeUnit

/**
 * Implements ConfiguratorActions and ChooserBaseView itself, so getPartList returns this.
 * isStarted, subscriptions and jobs are inherited from BaseConfiguratorController, and most
 * deferred or asynchronous work here is keyed on them.
 */
class ConfiguratorHost : BaseConfiguratorController(), ConfiguratorActions, ChooserBaseView {
    /**
     * Stays null until markStartTime stores the wall-clock milliseconds; getStartTime returns
     * whatever is stored, so callers must handle null.
     */
    private var startTime: Long? = null
    /**
     * Holds one open request (mode, session, project id) made before the screen started, by
     * scheduleMode or switchMode; a newer request overwrites an older one. onStart replays it
     * through scheduleMode and clears it, and restoreMode falls back to its mode.
     */
    private var pendingOpen: Triple<Mode3d?, ConfigurationSession?, Long?>? = null
    /**
     * onStart points its listeners at listenerManager and onStop sets them to null; unbind marks
     * it HIDDEN and onStart calls show when it finds it HIDDEN.
     */
    private val lifecycle = ListenerRegistry()
    /**
     * Holds the capture tools (eraser, line editor, white page) that onAction, hasUnsavedChanges,
     * on3DDisplayed and the save/restore pair read and drive; getEditorState hands this same
     * object out.
     */
    private val captures = ConfiguratorCapturesImpl()
    /**
     * addListener sorts listeners into its typed sets and removeListener and unbind remove them
     * from every set; every listener callback in this class iterates one of these sets.
     */
    val listenerManager = ConfiguratorSelections()
    val dialogs = DialogManager()
    private val model = ConfiguratorModel()
    private val chooserController = ChooserController(ChooserPreloaderImpl())
    private val screenshots = ScreenshotController()
    val scriptController = ScriptController()
    private val presenter = ConfiguratorPresenterImpl()
    /**
     * Built with this host; setMode, onTrackingChanged, on3DDisplayed and onStop drive its AR and
     * tutorial state and its session timer.
     */
    private val arState = ArStateController(this)
    /**
     * Must be declared before projectState, because ProjectController's constructor takes this
     * object; the callbacks read projectState through the host when they run.
     */
    private val projectCallbacks =
        object : ProjectController.ProjectCallbacks {
            override fun onCaptureSelected(
                capture: BaseCapture,
                z1: Boolean,
            ) {
                // The mode's ordinal picks which capture files to save: ordinal 3 saves PHOTO
                // only, ordinal 12 saves ORIGINAL_PHOTO and CAMERA_PARAMETERS, and any other mode
                // gives null, which skips both the save and the z1 merge below.
                val saveTypes =
                    when (projectState.mode3d.ordinal) {
                        3 -> arrayOf(CaptureFiles.FileType.PHOTO)
                        12 -> arrayOf(CaptureFiles.FileType.ORIGINAL_PHOTO, CaptureFiles.FileType.CAMERA_PARAMETERS)
                        else -> null
                    }
                if (saveTypes != null) {
                    // A failed file save is handled like a deleted project: handleProjectDeleted
                    // reports it and closes the current environment.
                    AppController.projectSaver().saveCaptureFiles(capture, saveTypes) { throwable ->
                        handleProjectDeleted(
                            throwable,
                        )
                    }
                    if (z1) {
                        // The capture type's ordinal picks the merge: 0 casts it to UserCapture
                        // and reloads the state, 1 casts it to WhitePageCapture and posts a merge.
                        // Any other type, or a null type (null ordinal), reaches the throwing
                        // branch.
                        when (capture.type()?.ordinal) {
                            0 -> {
                                // Set before the reload is posted; unbind resets it to false.
                                projectState.captureReloadRequested = true
                                // Works on a copy so the live state stays untouched until
                                // model.loadState applies the edited copy.
                                val copy = projectState.currentState.copy()
                                val captures = UserCaptures()
                                // The existing user captures are copied out into a fresh
                                // UserCaptures before clear(true) runs, which is why they survive
                                // the clear and can be added back with the new capture merged in.
                                copy.project.environment().userCaptures().copyIn(captures)
                                captures.merge(listOf(capture as UserCapture))
                                // After the clear, the environment is set to USER_CAPTURE and
                                // refilled from the merged set, so the copy ends up holding the
                                // old captures plus the new one. UPDATE_CAPTURE marks the load as
                                // a capture update.
                                copy.project.clear(true)
                                copy.project.environment().setType(EnvironmentType.USER_CAPTURE)
                                copy.currentAction = ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
                                copy.project.environment().userCaptures().add(captures.all())
                                model.loadState(copy)
                            }
                            1 -> {
                                // White page captures are not reloaded through a state copy; the
                                // white page controller receives a merge action and applies it
                                // itself.
                                this@ConfiguratorHost.captures.whitePage.post(
                                    WhitePageCaptureMergeAction(capture as WhitePageCapture),
                                )
                            }
                            else -> {
                                throw IllegalArgumentException("Unsupported capture type : ${capture.type()}")
                            }
                        }
                    }
                }
            }

            override fun onProjectSaved(z1: Boolean) {
                // Also called at the end of every onProjectChanged, so the presenter's saved
                // indicator follows each change report.
                presenter.postState(SavedStateUpdate(presenter, z1))
            }

            override fun onProjectChanged(
                project: Project,
                z1: Boolean,
                added: Collection<out Configuration>,
                modified: Collection<out Configuration>,
                removed: Collection<out Configuration>,
                z2: Boolean,
                z3: Boolean,
            ) {
                // Records whether the user-saved branch below dealt with the change, so the
                // fallback after it does not save a second time.
                var isSaved = false
                // Only a non-empty change set reaches the user-saved path, the toolbox refresh and
                // the export log. With all three collections empty, control goes straight to the
                // fallback.
                if (added.isNotEmpty() || modified.isNotEmpty() || removed.isNotEmpty()) {
                    // For a project saved for the user, automatic saving writes the changes at
                    // once. With it off, the project is only flagged modified, and only when z3 is
                    // set.
                    if (project.isSavedForUser()) {
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                        if (ModelConfiguration.isProjectSavingAutomaticEnabled) {
                            AppController.projectSaver().saveChanges(
                                project,
                                added,
                                modified,
                                removed,
                                { },
                                { error -> handleProjectDeleted(error) },
                            )
                        } else if (z3) {
                            projectState.currentState.project.setModified()
                        }
                        // Set true even when nothing was written (automatic saving off and z3
                        // false), so the fallback is skipped for every project saved for the user.
                        isSaved = true
                    } else if (z3) {
                        // A project not saved for the user is flagged modified when z3 is set;
                        // isSaved stays false here, so the fallback below still runs.
                        projectState.currentState.project.setModified()
                    }
                    if (presenter.toolbox == ToolboxMode.CONFIGURATION) {
                        // The toolbox is refreshed only while the CONFIGURATION toolbox is open,
                        // and it goes through runOnUi because this callback may not run on the UI
                        // thread.
                        runOnUi { AppController.getInterfaceStore().getPresenter().refreshToolbox() }
                    }
                    if (!z2) {
                        // Skipped when z2 is set; otherwise the script controller logs the export
                        // as successful.
                        scriptController.post(ExportSuccessLogger(scriptController))
                    }
                }
                // Reached when the change set is empty or the project is not saved for the user.
                // isSaved() then picks saveChanges or keepLocal. For example, an empty change
                // report on a saved project still calls saveChanges with three empty collections.
                if (!isSaved) {
                    if (project.isSaved()) {
                        AppController.projectSaver().saveChanges(
                            project,
                            added,
                            modified,
                            removed,
                            { },
                            { error -> handleProjectDeleted(error) },
                        )
                    } else {
                        AppController.projectSaver().keepLocal(project)
                    }
                }
                onProjectSaved(z1)
            }

            override fun onConfigurationSelected(configuration: Configuration?) {
                // A null selection counts as a room. Both decide which POI panels stay open below.
                val isRoomOrNull = configuration == null || configuration.isRoom()
                // The POIC panel closes for a room or null selection, or whenever the state's
                // computed mode is not POIC.
                if (isRoomOrNull || projectState.currentState.computeConfiguratorMode() != ConfiguratorMode.POIC) {
                    presenter.closePoic(false)
                }
                // The POII panel closes when nothing is selected, when a room or null was chosen,
                // or when there is no single selected configuration (for example, two selected).
                if (projectState.currentState.getSelectedConfigurationIds().isEmpty() || isRoomOrNull || projectState.currentState.singleSelectedConfiguration == null) {
                    presenter.closePoii(false)
                }
                // Posted even for a null configuration; the request carries whatever was selected.
                presenter.postState(ConfigOpenRequestFromConfig(presenter, configuration))
            }

            override fun onInstanceSelected(
                j2: Long,
                i1: Long,
            ) {
                if (MaskSaver.isEnabled()) {
                    // Flips the instance's current opacity: an instance that is opaque now gets a
                    // command with opaque = false, and the reverse. Blending is off, and failures
                    // are reported silently.
                    val opaque = !projectState.isInstanceOpaque(j2, i1)
                    CommandService.instance.execute(
                        SetOpacityCommand(CommandService.instance.viewer).apply {
                            this.opaque = opaque
                            this.objectId = j2
                            this.furnitureId = i1
                            this.blending = false
                            this.onSuccess = null
                            this.errorHandler = { error ->
                                AppController.getAppImplementation().report(
                                    CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error),
                                )
                            }
                        },
                    )
                }
            }

            override fun onLoadPartsRequested(
                configuration: Configuration,
                list: List<Pair2<String, Long>>,
                i1: Float,
            ) {
                if (MaskSaver.isEnabled()) {
                    // Each pair becomes one ViewerCameraItem in list order. An empty list still
                    // sends the command, with an empty items array.
                    val cameraItems =
                        list.map { e2 ->
                            ViewerCameraItem(
                                e2.first,
                                e2.second,
                            )
                        }.toTypedArray()
                    val instanceId = configuration.instanceId()
                    CommandService.instance.execute(
                        SetLightCommand(CommandService.instance.viewer).apply {
                            // i1 is passed as the light intensity, together with the items and the
                            // configuration's instance id.
                            this.intensity = i1
                            this.items = cameraItems
                            this.instanceId = instanceId
                            this.blending = false
                            this.onSuccess = null
                            this.errorHandler = { error ->
                                AppController.getAppImplementation().report(
                                    CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error),
                                )
                            }
                        },
                    )
                }
            }

            override fun onAccessorySelectionChanged(
                configuration: Configuration?,
                accessory: Accessory?,
            ) {
                // Both arguments are ignored; any change opens the accessory chooser.
                presenter.post(OpenAccessoryChooser(presenter))
            }

            override fun onReset() {
                // Both POI panels close only when the screen is started, the mode uses the camera
                // and the search state is not TRACKING. The displayed listeners are notified in
                // every case.
                if (isStarted && projectState.mode3d.useCamera() &&
                    projectState.searchState != TrackingPhase.TRACKING
                ) {
                    presenter.closePoic(false)
                    presenter.closePoii(false)
                }
                for (funcLambda in listenerManager.displayedListeners) {
                    funcLambda.onShown()
                }
            }

            override fun onEditorStateChanged() {
                // This and the callbacks after it forward the event unchanged to every listener of
                // one set, in the set's iteration order: onItemStepChanged goes to
                // accessoryListeners, onModeChanged to modeListeners, and the rest to
                // displayedListeners.
                for (funcLambda in listenerManager.displayedListeners) {
                    funcLambda.onEditorStateChanged()
                }
            }

            override fun onSaveRequested() {
                for (funcLambda in listenerManager.displayedListeners) {
                    funcLambda.onSaveRequested()
                }
            }

            override fun onStateSaved() {
                for (funcLambda in listenerManager.displayedListeners) {
                    funcLambda.onStateSaved()
                }
            }

            override fun onViewUpdated() {
                for (funcLambda in listenerManager.displayedListeners) {
                    funcLambda.onViewUpdated()
                }
            }

            override fun onItemStepChanged(step: ProjectController.ItemStep) {
                for (funcLambda in listenerManager.accessoryListeners) {
                    funcLambda.showConfiguration(step)
                }
            }

            override fun onRefresh() {
                for (funcLambda in listenerManager.displayedListeners) {
                    funcLambda.onRefresh()
                }
            }

            override fun onModeChanged() {
                for (funcLambda in listenerManager.modeListeners) {
                    funcLambda.onModeChanged()
                }
            }
        }
    /**
     * The controller of the current session and mode that most methods read and update; it reports
     * back through projectCallbacks.
     */
    val projectState: ProjectController = ProjectController(projectCallbacks)

    fun addItem(
        l1: Long,
        item: PartChooserItem,
        list: List<Long>,
        list1: List<PartInstance>,
        j2: Boolean?,
    ) {
        // An unknown configuration id gives null and the call does nothing, so even an unsupported
        // item type does not throw in that case.
        projectState.currentState.project.getConfiguration(l1, true)?.let { config ->
            when (item.type()?.ordinal) {
                // Item ordinal 2 adds a part: the data carries no callbacks, the item, its part
                // and j2 (which may be null) as the enabled flag, and is posted with both id lists
                // to the model.
                2 -> {
                    val data = PartAddingData(this, l1)
                    data.callbacks = arrayOf()
                    data.chooserItem = item
                    data.part = item.part()
                    data.enabled = j2
                    model.post(ModelAddPartAction(model, data, list, list1))
                }
                3 -> {
                    // The previously loaded theme, wrapped as a chooser item, or null when none
                    // finished loading, is passed to ThemeLoadAction with the new item. loadFrom
                    // runs first, so the theme instance already holds the new theme when the
                    // action runs.
                    val lastFullyLoadedTheme = config.themeInstance().lastFullyLoadedTheme()
                    val previous =
                        if (lastFullyLoadedTheme == null) {
                            null
                        } else {
                            PartChooserItem(
                                lastFullyLoadedTheme,
                            )
                        }
                    config.themeInstance().loadFrom(item.theme())
                    model.post(ThemeLoadAction(model, l1, previous, item))
                }
                else -> {
                    throw IllegalArgumentException("Unsupported item type : ${item.type()}")
                }
            }
        }
    }

    override fun removeListener(listener: Any) {
        // Removes the listener from every set, whatever interfaces it implements.
        listenerManager.removeFromAll(listener)
    }

    fun scheduleMode(
        mode3d: Mode3d?,
        session: ConfigurationSession?,
        id: Long?,
    ) {
        // Before onStart, the request is only stored, replacing any earlier pending one, and
        // onStart replays it.
        if (!isStarted) {
            pendingOpen = Triple(mode3d, session, id)
            return
        }
        // Once started, projectState.open runs about 300 ms later on the computation scheduler,
        // off the caller's thread. The work is registered under LOADING_DELAY.
        subscriptions.subscribe(ControllerEvent.LOADING_DELAY) {
            Completable.timer(
                300L,
                TimeUnit.MILLISECONDS,
            )
                .andThen(
                    Completable.fromAction { projectState.open(mode3d, session, id) }
                        .subscribeOn(Schedulers.computation()),
                )
                .subscribe()
        }
    }

    override fun getEditorState(): CaptureController {
        return captures
    }

    /**
     * Returns true at once when the screen is not started. Otherwise it returns false each time it
     * opens a project creation, project saving or rating dialog, and true when none is opened.
     */
    override fun isLocked(): Boolean {
        if (isStarted) {
            // The project checks run when projects are enabled, or when the mode uses the camera
            // and user captures are enabled; && binds tighter than ||.
            if ((DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).areProjectsEnabled() ||
                projectState.mode3d.useCamera() &&
                (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).isUserCapturesEnabled()
            ) {
                val currentState = projectState.currentState
                // A project must be created when it does not exist yet and holds more than a single unmodified product
                if (!currentState.isSavedForUser &&
                    (
                        ModelConfiguration.isProjectSavingPromptSingleProductEnabled && currentState.project.isUserModified() ||
                            currentState.project.basicConfigurations().size > 1
                    )
                ) {
                    // Returns before the saving and rating checks. For example, an unsaved project
                    // with two basic configurations opens this dialog whether or not the user
                    // changed it.
                    dialogs.open(
                        DialogManager.DialogType.PROJECT_NEEDS_CREATION,
                        null,
                    )
                    dialogs.notifyOpened(DialogManager.DialogType.PROJECT_NEEDS_CREATION)
                    return false
                }
                // A project already saved for the user but changed since then opens the saving
                // dialog instead.
                if (projectState.currentState.isSavedForUser && projectState.currentState.project.isUserModified()) {
                    dialogs.open(
                        DialogManager.DialogType.PROJECT_NEEDS_SAVING,
                        null,
                    )
                    dialogs.notifyOpened(DialogManager.DialogType.PROJECT_NEEDS_SAVING)
                    return false
                }
            }
            val ratingShown: Boolean
            // With the engagement rating flag on, PreferencesAccess.enabled decides the rating
            // branch. When it is true, it is cleared and no rating is shown this time, so the next
            // call checks the preferences. For example, with the flag set, the first call returns
            // true and the second may open the rating.
            if (ModelConfiguration.isRatingPopUpWhenEngagedEnabled) {
                if (!PreferencesAccess.enabled) {
                    var shouldShow = false
                    // The lambda is called right away on the preferences from DataLayer, so
                    // shouldShow is already set when it is read on the next lines.
                    val check: (PreferencesData) -> Unit = { preferences ->
                        shouldShow = preferences.shouldShowRating()
                    }
                    check(DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData)
                    if (shouldShow) {
                        dialogs.open(DialogManager.DialogType.RATING, null)
                    }
                    ratingShown = shouldShow
                } else {
                    PreferencesAccess.enabled = false
                    ratingShown = false
                }
            } else {
                ratingShown = false
            }
            if (ratingShown) {
                return false
            }
        }
        return true
    }

    /**
     * Wraps the error in an IllegalStateException and reports it as displayed but not reportable,
     * with the localized project-deleted text. It then closes the current project's environment.
     */
    fun handleProjectDeleted(e2: Throwable) {
        val caught =
            IllegalStateException("Project was deleted !", e2)
        val c2 =
            CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, caught)
        c2.reportable = false
        c2.message = Model.instance().text(Strings.ERROR_PROJECT_DELETED)
        AppController.getAppImplementation().report(c2)
        projectState.closeEnvironment(projectState.currentState.project.id())
        // The type is read after closeEnvironment. A user capture environment is reset to NONE,
        // and the view moves to AR when it is available, otherwise to VIEWER; setMode does nothing
        // if that mode is already set.
        if (projectState.currentState.project.environment().type() == EnvironmentType.USER_CAPTURE) {
            projectState.currentState.project.environment().setType(EnvironmentType.NONE)
            setMode(
                if (ModelConfiguration.isARAvailable) {
                    Mode3d.AR
                } else {
                    Mode3d.VIEWER
                },
            )
        }
    }

    override fun onDismiss() {
        // Also called at the end of applyRenderSettings, so dismiss listeners are notified on
        // every start and every 3D display.
        for (listener in listenerManager.dismissListeners) {
            listener.onDismiss()
        }
    }

    fun runOnUi(toRun: () -> Unit) {
        // The block runs on the app's UI scheduler. Its disposable is kept under UI_THREAD in
        // subscriptions, which unbind clears.
        val e3 = Completable.fromRunnable(toRun)
        val c2 =
            e3.subscribeOn(AppController.getAppImplementation().uiScheduler()).subscribe()
        subscriptions.add(ControllerEvent.UI_THREAD, c2)
    }

    fun applyRenderSettings() {
        // Nothing is sent to the viewer unless MaskSaver.isEnabled() holds. The steps run in this
        // order: luminosity, zoom, scale, active view camera, selection and antialias, tracking
        // mode, grid, POI hiding, light, selection colour, initial camera pose, then the dismiss
        // notification. onStart and on3DDisplayed both call it.
        if (!MaskSaver.isEnabled()) {
            return
        }
        dismissDialog()
        resetView()
        clearSelection()
        if (MaskSaver.isEnabled()) {
            // The app's camera sensitivity is what SetActiveViewCommand receives as its camera
            // value.
            val quality = AppController.getAppImplementation().cameraSensitivity
            CommandService.instance.execute(
                SetActiveViewCommand(CommandService.instance.viewer).apply {
                    this.camera = quality
                    this.onSuccess = null
                    this.errorHandler = null
                },
            )
        }
        reset()
        if (MaskSaver.isEnabled()) {
            // The app's render quality is what SetTrackingModeCommand receives as its mode.
            val cameraController = AppController.getAppImplementation().renderQuality()
            CommandService.instance.execute(
                SetTrackingModeCommand(CommandService.instance.viewer).apply {
                    this.mode = cameraController
                    this.onSuccess = null
                    this.errorHandler = null
                },
            )
        }
        // Only the grid and POI hiding commands get this silent reporter; the light, colour and
        // pose commands are sent without error handlers.
        val silentFailureHandler: (Throwable) -> Unit = { error ->
            AppController.getAppImplementation().report(
                CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error),
            )
        }
        val displayGrid = (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).hasGrid()
        val poiHiding = (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).features().enablePoiHiding
        val vector = AppController.getAppImplementation().lightDirection()
        val color = AppController.getAppImplementation().colorFor(AppSettings.ColorKey.SELECTION)
        // The initial camera comes from projectState, so it follows the current session, not a
        // fixed pose.
        val cameraSettings = projectState.createInitialCamera()
        CommandService.instance.execute(
            SetShowGridCommand(CommandService.instance.viewer).apply {
                this.enabled = displayGrid
                this.onSuccess = null
                this.errorHandler = silentFailureHandler
            },
        )
        CommandService.instance.execute(
            EnablePoiHidingCommand(CommandService.instance.viewer).apply {
                this.enabled = poiHiding
                this.onSuccess = null
                this.errorHandler = silentFailureHandler
            },
        )
        CommandService.instance.execute(
            SetLightDirectionCommand(CommandService.instance.viewer).apply {
                this.direction = vector
            },
        )
        CommandService.instance.execute(
            SelectionColorCommand(CommandService.instance.viewer).apply {
                // The libGDX colour is copied component by component into the Color2 the command
                // takes.
                this.color = Color2(color.r, color.g, color.b, color.a)
            },
        )
        CommandService.instance.execute(
            SetCameraPoseCommand(CommandService.instance.viewer).apply {
                this.camera = cameraSettings
            },
        )
        onDismiss()
        if (ModelConfiguration.isScreenshotGenerator) {
            // Screenshot generator only: the project state is flushed first, then the white page
            // size and the FOV factor are sent.
            projectState.flush()
            var height = AppController.getAppImplementation().getDefaultNumber(AppSettings.NumberKey.RALRALIX_SIZE_HEIGHT).toInt()
            var width = AppController.getAppImplementation().getDefaultNumber(AppSettings.NumberKey.RALRALIX_SIZE_WIDTH).toInt()
            // If either configured dimension is zero or negative, both are replaced by the current
            // screen size. For example, height 0 and width 1024 gives the screen's width and
            // height, and the 1024 is dropped.
            if (height <= 0 || width <= 0) {
                height = Gdx.graphics.getHeight()
                width = Gdx.graphics.getWidth()
            }
            CommandService.instance.execute(
                SetWhitePageSizeCommand(CommandService.instance.viewer).apply {
                    this.size = Vector2(width.toFloat(), height.toFloat())
                },
            )
            // The configured number is truncated with toInt, so 1.9 becomes 1.
            val fovFactor =
                AppController.getAppImplementation().getDefaultNumber(AppSettings.NumberKey.RALRALIX_FOV_FACTOR).toInt()
            CommandService.instance.execute(
                SetFovFactorCommand(CommandService.instance.viewer).apply {
                    this.fovFactor = fovFactor
                },
            )
        }
    }

    override fun getToolboxVisibility(): ConfiguratorActions.VisibilityState {
        // Content scope ordinals 1, 2 and 3 check the download status for LoadDepth.ALL: a usable
        // status gives DISABLED, any other gives ENABLED. Every other scope gives HIDDEN.
        return when (AppController.getAppImplementation().contentScope().ordinal) {
            1, 2, 3 -> {
                if (ComponentAccess.instance!!.store.checkDownloadStatus(
                        LoadDepth.ALL,
                        !ModelConfiguration.isScreenshotGenerator,
                    ).isUsable
                ) {
                    ConfiguratorActions.VisibilityState.DISABLED
                } else {
                    ConfiguratorActions.VisibilityState.ENABLED
                }
            }
            else -> ConfiguratorActions.VisibilityState.HIDDEN
        }
    }

    override fun setMode(mode3d: Mode3d): Boolean {
        // Asking for the current mode returns false and does nothing else.
        if (projectState.mode3d != mode3d) {
            model.post(Load3dAction(model, mode3d))
            // Camera listeners get onFirstLoadReady when entering WHITEPAGE_CAMERA and
            // onCloseRequest when leaving it. The leaving test reads projectState.mode3d before
            // setMode3d updates it, so setMode3d must stay last.
            if (mode3d == Mode3d.WHITEPAGE_CAMERA) {
                for (listener in listenerManager.cameraListeners) {
                    listener.onFirstLoadReady()
                }
            } else if (projectState.mode3d == Mode3d.WHITEPAGE_CAMERA) {
                for (listener in listenerManager.cameraListeners) {
                    listener.onCloseRequest()
                }
            }
            // The AR state goes back to IDLE on every real mode change, before the new mode is
            // stored.
            arState.setArState(ArStateController.ArState.IDLE, true)
            projectState.setMode3d(mode3d)
            return true
        }
        return false
    }

    override fun getScreenshotState(): ScreenshotController {
        return screenshots
    }

    override fun loadSession(session: ConfigurationSession) {
        // Clean actions hand the session to the model as is. Any other action first checks the
        // projected count against the app's maximum and loads a copy of the current state with the
        // session's changes applied.
        if (!session.currentAction.isClean) {
            // The projected count is the current basic configurations, plus the session's basic
            // ones if the action adds, minus the removals if it removes. For example, 8 current, 3
            // added and a maximum of 10 gives 11, so only the maximum dialog opens and nothing is
            // loaded.
            val count =
                projectState.currentState.project.basicConfigurations().size +
                    (if (session.currentAction.isAdditive) session.project.basicConfigurations().size else 0) -
                    (if (session.currentAction.isNegative) session.configurationsToRemove.size else 0)
            if (count > AppController.getAppImplementation().maxConfigurations()) {
                dialogs.open(DialogManager.DialogType.MAXIMUM_CONFIG_REACHED, null)
                dialogs.notifyOpened(DialogManager.DialogType.MAXIMUM_CONFIG_REACHED)
            } else {
                val current = projectState.currentState
                if (session.currentAction.isClean) {
                    throw IllegalArgumentException("Do not use startLoadFrom with a clean load state !")
                }
                val copy = current.copy()
                copy.setDirty(true)
                val toAdd = ArrayList<Configuration>()
                val toRemove = ArrayList<Configuration>()
                if (session.currentAction.isAdditive) {
                    // All of the session's configurations are added, not only the basic ones
                    // counted above; prepareConfigurationsToAdd runs on the current project before
                    // they go into the copy.
                    toAdd.addAll(session.project.allConfigurations())
                    current.project.prepareConfigurationsToAdd(toAdd)
                }
                if (session.currentAction.isNegative) {
                    for (configToRemove in session.configurationsToRemove) {
                        // Each configuration to remove must exist in the current state by instance
                        // id, otherwise the method throws before loadState, so nothing is loaded.
                        // Copies are queued, not the session's own objects.
                        if (current.findConfiguration(configToRemove.instanceId()) == null) {
                            throw IllegalStateException("The configuration to remove is not in the current project")
                        }
                        toRemove.add(configToRemove.copy())
                    }
                }
                copy.project.addConfigurations(toAdd)
                copy.configurationsToRemove.addAll(toRemove)
                // copyIn copies the session's environment into the copy's environment, the same
                // direction as the capture copy in onCaptureSelected.
                session.project.environment().copyIn(copy.project.environment())
                // needsRefresh is cleared and the session's action is carried over, so the load
                // knows what kind of change it applies.
                copy.needsRefresh = false
                copy.currentAction = session.currentAction
                model.loadState(copy)
            }
        } else {
            model.loadState(session)
        }
    }

    override fun removePart(
        instanceId: Long,
        part: BasePart<*>,
        userAction: Boolean,
    ) {
        // The removal carries no chooser item, no instances, is not silent, and takes userAction
        // from the caller.
        val data = PartRemovingData(this, instanceId)
        data.part = part
        data.chooserItem = null
        data.instances = emptyList()
        data.silent = false
        data.userAction = userAction
        for (listener in listenerManager.accessoryListeners) {
            // The part is cast to Accessory for each accessory listener, so with any such listener
            // registered, the part must be an Accessory.
            listener.removeAccessory(part as Accessory)
        }
        model.removePart(data, false)
    }

    override fun onAction(a2: ActionListener.Action) {
        // The action's ordinal picks the handling. A branch ending in return consumes the action.
        // Ordinals 31, 32, 33, 37, 40, 43 to 51, any unlisted ordinal, and white page actions the
        // controller does not handle fall through to every ActionListener after the switch.
        when (a2.ordinal) {
            0 -> {
                presenter.toggleToolbox(ToolboxMode.CATALOG)
                return
            }
            2 -> {
                // Flips the presenter's AR flag and resends the dialog visibility unless the
                // status banner is DISABLED.
                presenter.arMode = !presenter.arMode
                if (presenter.statusMenuToggle != ConfigurationListener.BannerState.DISABLED) {
                    presenter.sendDialogVisibility()
                }
                return
            }
            3 -> {
                // Toggles the bookmark of the single selected configuration's furniture: a
                // bookmarked id is removed, any other is added, both under the "bookmarks_change"
                // key. With no single selection, nothing happens.
                projectState.currentState.singleSelectedConfiguration?.let { c2 ->
                    val id = c2.furniture().id()
                    val isBookmarked =
                        (
                            ComponentAccess.instance!!.preferences.storageOf(
                                StorageType.BOOKMARKS,
                            ) as BookmarksTable
                        ).isBookmarked(
                            id,
                        )
                    if (isBookmarked) {
                        subscriptions.add(
                            "bookmarks_change",
                            (AppController.products() as ProductsControllerImpl).removeBookmarks(
                                listOf(id),
                            ).subscribe(),
                        )
                    } else {
                        subscriptions.add(
                            "bookmarks_change",
                            (AppController.products() as ProductsControllerImpl).addBookmarks(
                                listOf(id),
                            ).subscribe(),
                        )
                    }
                }
                return
            }
            4 -> {
                // The recap cart toggles only when the cart is enabled; otherwise the toolbox is
                // closed to NO_TOOLBOX.
                if ((
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                    ).isCartEnabled()
                ) {
                    presenter.toggleToolbox(
                        ToolboxMode.RECAP_CART,
                    )
                } else {
                    presenter.setToolbox(ToolboxMode.NO_TOOLBOX)
                }
                return
            }
            6 -> {
                presenter.post(FurniturePositioningRequestAction(presenter))
                return
            }
            7 -> {
                presenter.post(RecapCloseAction(presenter))
                return
            }
            8 -> {
                presenter.toggleToolbox(
                    ToolboxMode.DATASHEET,
                )
                return
            }
            9 -> {
                // With direct send disabled, the action is dropped before the listeners. Without
                // the recap step, viewListeners2 get a preview of the current state, and
                // DIRECT_SEND_BUTTON_MAIN goes through onAction again, where its own ordinal picks
                // its case.
                if (!ModelConfiguration.isDirectSendEnabled) {
                    return
                }
                if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                    val main = ActionListener.Action.DIRECT_SEND_BUTTON_MAIN
                    val p2 = projectState.currentState
                    for (funcLambda in listenerManager.viewListeners2) {
                        funcLambda.showPreview(p2, main)
                    }
                    onAction(main)
                } else {
                    presenter.toggleToolbox(
                        ToolboxMode.RECAP_DIRECT_SEND,
                    )
                }
                return
            }
            12 -> {
                // Needs a current base capture with a photo. The mode moves to MASK_EDITOR before
                // the photo and the stored mask are sent to the viewer. A capture without a photo
                // is reported silently, and no capture at all does nothing.
                projectState.currentState.project.environment().currentBaseCapture()?.let { capture ->
                    val data = capture.photoToDisplay()
                    if (data != null) {
                        setMode(Mode3d.MASK_EDITOR)
                        val maskBytes = capture.mask().maskAsString
                        val capturePhoto = Pixmap(FileHandle(data))
                        CommandService.instance.execute(
                            SetMaskPhotoCommand(CommandService.instance.viewer).apply {
                                this.pixmap = capturePhoto
                                this.mask = maskBytes
                                this.onSuccess = null
                                this.errorHandler = null
                            },
                        )
                    } else {
                        val e2 = NullPointerException("Capture photo is null")
                        val c2 =
                            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, e2)
                        AppController.getAppImplementation().report(c2)
                    }
                }
                return
            }
            13 -> {
                CommandService.instance.execute(
                    ClearSelectionCommand(CommandService.instance.viewer).apply {
                        this.onSuccess = null
                        this.errorHandler = null
                    },
                )
                return
            }
            14 -> {
                captures.post(CaptureRestartAction)
                return
            }
            15 -> {
                CommandService.instance.execute(
                    SetEditorModeCommand(CommandService.instance.viewer).apply {
                        this.onSuccess = null
                        this.errorHandler = null
                    },
                )
                return
            }
            16 -> {
                CommandService.instance.execute(
                    ResetEditorCommand(CommandService.instance.viewer).apply {
                        this.onSuccess = null
                        this.errorHandler = null
                    },
                )
                return
            }
            17, 18 -> {
                // Of the two ordinals, only EMPTY_CLICK_BY_USER counts as by the user, and that
                // flag fills both of the first arguments. When not by the user and the in-app POI
                // is enabled, CONFIGURATION is passed as the vararg; otherwise the vararg is
                // empty.
                val byUser = a2 == ActionListener.Action.EMPTY_CLICK_BY_USER
                var toolboxes = arrayOf<ToolboxMode>()
                if (!byUser && ModelConfiguration.isConfiguratorInAppPoiEnabled) {
                    toolboxes = arrayOf(ToolboxMode.CONFIGURATION)
                }
                presenter.tryCloseToolbox(byUser, byUser, *toolboxes)
                return
            }
            20, 21, 22, 23, 24 -> {
                // These ordinals go to the eraser and the next ones to the line editor, each
                // receiving the action itself.
                captures.eraser.onAction(a2)
                return
            }
            25, 26, 27 -> {
                captures.lineEditor.onAction(a2)
                return
            }
            31 -> if (ModelConfiguration.isConfiguratorNavigationEnabled) {
                // With navigation enabled, loads the selected configuration's furniture under the
                // NEXT_PREVIOUS_CONFIGURATION key, and errors go to reportException. There is no
                // return, so ActionListeners also get this action, as they do for the
                // previous-furniture case below.
                projectState.currentState.singleSelectedConfiguration?.let { nextBase ->
                    subscriptions.subscribe(
                        ConfigurationNavigation.Key.NEXT_PREVIOUS_CONFIGURATION,
                        FurnitureLoadAction(nextBase.furniture(), subscriptions) { error: Throwable -> AppController.getAppImplementation().reportException(error, false) },
                    )
                }
            }
            32 -> {
                if (AppController.getAppImplementation().canTakeScreenshots()) {
                    // A screenshot is taken only when the app allows it, and the action is passed
                    // along with it.
                    screenshots.takeScreenshot(ShareType.SCREENSHOT, a2, null, null)
                }
            }
            33 -> if (ModelConfiguration.isConfiguratorNavigationEnabled) {
                projectState.currentState.singleSelectedConfiguration?.let { previousBase ->
                    subscriptions.subscribe(
                        ConfigurationNavigation.Key.NEXT_PREVIOUS_CONFIGURATION,
                        PreviousFurnitureLoadAction(previousBase.furniture(), subscriptions) { error: Throwable -> AppController.getAppImplementation().reportException(error, false) },
                    )
                }
            }
            34 -> {
                // Price display toggles based on the current state's displayed prices, then the
                // view is refreshed through a posted update.
                Model.togglePriceDisplay(projectState.currentState.displayedPrices())
                presenter.postState(ViewUpdateLambda(presenter))
                return
            }
            35 -> {
                // In a camera mode with user captures enabled, a capture is requested unless
                // captures.needsRefresh is set. Otherwise, with projects enabled, the project is
                // quick-created or the project edition toolbox opens. If neither applies, nothing
                // happens.
                if (projectState.mode3d.useCamera() && (
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                    ).isUserCapturesEnabled()
                ) {
                    if (captures.needsRefresh) {
                        return
                    }
                    captures.post(CaptureRequestAction(captures))
                    return
                }
                if ((
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                    ).areProjectsEnabled()
                ) {
                    if (ModelConfiguration.isProjectSimplifiedCreationEnabled) {
                        presenter.postState(ProjectQuickCreateAction)
                    } else {
                        presenter.setToolbox(ToolboxMode.PROJECT_EDITION)
                    }
                }
                return
            }
            36 -> {
                // Project edition opens only for a project saved for the user, in a mode that
                // shows a capture or a room configuration.
                if (projectState.currentState.isSavedForUser && (
                        projectState.mode3d.displayCapture() || projectState.mode3d.displayRoomConfiguration()
                    )
                ) {
                    presenter.setToolbox(ToolboxMode.PROJECT_EDITION)
                }
                return
            }
            37 -> {
                if ((
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                    ).areProjectsEnabled() && projectState.currentState.isSavedForUser
                ) {
                    // Saves the current project when projects are enabled and it is saved for the
                    // user; a save error goes to handleProjectDeleted. The action then also
                    // reaches the ActionListeners.
                    AppController.projectSaver().save(
                        projectState.currentState.project,
                    ) { e2 ->
                        handleProjectDeleted(
                            e2,
                        )
                    }
                }
            }
            38 -> {
                // The first match wins: project edition (projects enabled and a capture or room
                // mode), then the recap cart, then recap direct send, then recap only.
                if ((
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                    ).areProjectsEnabled() && (
                        projectState.mode3d.displayCapture() ||
                            projectState.mode3d.displayRoomConfiguration()
                    )
                ) {
                    presenter.setToolbox(ToolboxMode.PROJECT_EDITION)
                } else if ((
                        DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache
                    ).isCartEnabled()
                ) {
                    presenter.toggleToolbox(
                        ToolboxMode.RECAP_CART,
                    )
                } else if (ModelConfiguration.isDirectSendEnabled) {
                    presenter.toggleToolbox(
                        ToolboxMode.RECAP_DIRECT_SEND,
                    )
                } else {
                    presenter.toggleToolbox(
                        ToolboxMode.RECAP_ONLY,
                    )
                }
                return
            }
            39 -> {
                presenter.post(FurnitureChooserRequest(presenter))
                return
            }
            40 -> {
                // Opens the price details dialog when it is enabled. Otherwise it dispatches
                // PROJECT_TOP_LABEL through onAction. In both cases the original action then
                // reaches the ActionListeners.
                if (ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled) {
                    dialogs.open(
                        DialogManager.DialogType.PRICE_DETAILS,
                        null,
                    )
                    dialogs.notifyOpened(DialogManager.DialogType.PRICE_DETAILS)
                } else {
                    onAction(ActionListener.Action.PROJECT_TOP_LABEL)
                }
            }
            41 -> {
                presenter.post(ItemRefreshLambda(presenter))
                return
            }
            42 -> {
                // Shows the in-app POI when it is hidden and hides it when it is shown.
                presenter.updateInAppPoi(!presenter.displayVisible, true)
                return
            }
            43, 44, 45, 46, 47, 48, 49, 50, 51 -> {
                // Rating answers write a count through PreferencesAccess. 43: good, count 6, store
                // page opened. 44 and 45: good, count 1. 46: nothing. 47: decrement only, dialog
                // left open. 48: count 1, no analytics. 49: writes 2 through
                // PreferenceCountWriter. 50 and 51: bad, decrement. Every one of these then
                // reaches the ActionListeners.
                val prefs = PreferencesAccess
                when (a2.ordinal) {
                    43 -> {
                        Analytics.trackAppEvent(AnalyticsEvent.RATING_GOOD)
                        dialogs.close(DialogManager.DialogType.RATING)
                        prefs.setPreferenceCount(count = 6)
                        AppController.getAppImplementation().openStorePage()
                    }
                    44, 45 -> {
                        Analytics.trackAppEvent(AnalyticsEvent.RATING_GOOD)
                        prefs.setPreferenceCount(count = 1)
                        dialogs.close(DialogManager.DialogType.RATING)
                        AppController.getAppImplementation().onRatingDone()
                    }
                    46 -> {
                    }
                    47 -> {
                        prefs.decrementCount()
                    }
                    48 -> {
                        prefs.setPreferenceCount(count = 1)
                        dialogs.close(DialogManager.DialogType.RATING)
                        AppController.getAppImplementation().onRatingDone()
                    }
                    49 -> {
                        prefs.withPreferences(PreferenceCountWriter(2))
                        dialogs.close(DialogManager.DialogType.RATING)
                        AppController.getAppImplementation().onRatingDone()
                    }
                    50, 51 -> {
                        Analytics.trackAppEvent(AnalyticsEvent.RATING_BAD)
                        prefs.decrementCount()
                        dialogs.close(DialogManager.DialogType.RATING)
                        AppController.getAppImplementation().onRatingDone()
                    }
                    else -> throw IllegalArgumentException("Unsupported input $a2")
                }
            }
            52 -> {
                // Removes the selected configurations. The current state prepares the removal on a
                // copy, which is then loaded, so the live state changes only through the model.
                // With no selection, nothing happens.
                val p2 = projectState.currentState.getSelectedConfigurationIds()
                if (p2.isNotEmpty()) {
                    val p3 = projectState.currentState
                    val e2 = p3.copy()
                    p3.prepareConfigurationsRemoval(e2, p2)
                    model.loadState(e2)
                }
                return
            }
            53 -> {
                presenter.toggleToolbox(
                    ToolboxMode.CATALOG_REPLACE,
                )
                return
            }
            54 -> {
                // In VERTICALITY, the capture camera is reset. Otherwise, when
                // MaskSaver.isEnabled() holds, camera modes first notify the actions-changed
                // listeners, then the viewer camera is reset.
                if (projectState.mode3d == Mode3d.VERTICALITY) {
                    captures.post(
                        CaptureCameraReset,
                    )
                } else if (MaskSaver.isEnabled()) {
                    if (projectState.mode3d.useCamera()) {
                        onActionsChanged()
                    }
                    CommandService.instance.execute(
                        ResetCameraCommand(CommandService.instance.viewer).apply {
                            this.enabled = true
                            this.onSuccess = null
                            this.errorHandler = null
                        },
                    )
                }
                return
            }
            55 -> {
                presenter.toggleToolbox(
                    ToolboxMode.SETTINGS,
                )
                return
            }
            56 -> {
                presenter.toggleToolbox(
                    ToolboxMode.RALRALIX_TOOLS,
                )
                return
            }
            57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
            70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
            -> {
                // Scripted actions are passed to the script controller only in screenshot
                // generator mode; in every other mode they are dropped without reaching the
                // listeners.
                if (ModelConfiguration.isScreenshotGenerator) {
                    scriptController.post(ScriptActionHandler(scriptController, a2))
                }
                return
            }
            83 -> {
                // When the CONFIGURATION toolbox is open, the action closes it. Otherwise the
                // themes configuration opens on the interface store's selected configurations,
                // targeting the first id and carrying all of them; with no selection, nothing
                // opens.
                if (presenter.toolbox == ToolboxMode.CONFIGURATION) {
                    presenter.setToolbox(ToolboxMode.NO_TOOLBOX)
                } else {
                    val p2 = AppController.getInterfaceStore().getProjectStoreState().currentState.selectedConfigurations(false, true)
                    if (p2.isNotEmpty()) {
                        val ids =
                            p2.mapTo(ArrayList(p2.size)) { c2 ->
                                c2.instanceId()
                            }
                        if (ids.isEmpty()) {
                            throw IllegalArgumentException("Cannot open theme config for 0 configurations")
                        }
                        presenter.setConfigurationTarget(
                            ConfigOpenRequest(
                                ConfigOpenRequest.TargetType.TARGET_THEMES,
                                ids.first(),
                                ids,
                                false,
                            ),
                            false,
                        )
                    }
                }
                return
            }
            84 -> {
                // The current mode's ordinal picks the target. 4 goes to AR if it is available,
                // else VIEWER. 10 goes to AR only if it is available, otherwise the mode stays.
                // Any other ordinal goes to VIEWER, which does nothing when VIEWER is already set.
                when (projectState.mode3d.ordinal) {
                    4 -> {
                        if (ModelConfiguration.isARAvailable) {
                            setMode(Mode3d.AR)
                        } else {
                            setMode(Mode3d.VIEWER)
                        }
                    }
                    10 -> {
                        if (ModelConfiguration.isARAvailable) {
                            setMode(Mode3d.AR)
                        }
                    }
                    else -> setMode(Mode3d.VIEWER)
                }
                return
            }
            85 -> {
                // Only moves from FREEZE to VERTICALITY; from any other mode, the action is
                // consumed and nothing happens.
                if (projectState.mode3d == Mode3d.FREEZE) {
                    setMode(Mode3d.VERTICALITY)
                }
                return
            }
            86 -> {
                captures.post(CaptureStopAction)
                return
            }
            87 -> {
                presenter.toggleToolbox(
                    ToolboxMode.VIDEOS,
                )
                return
            }
            88 -> {
                // Opens the selected furniture's web link. With no single selection or no URL,
                // nothing happens. When openUrl returns false, a displayed, non-reportable error
                // with the localized missing-link text is shown.
                projectState.currentState.singleSelectedConfiguration
                    ?.furniture()
                    ?.url()?.let { url ->
                        if (!AppController.getAppImplementation().openUrl(url)) {
                            val e2 = IllegalArgumentException("This furniture does not have a web link")
                            val c2 =
                                CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, e2)
                            c2.reportable = false
                            c2.message = Model.instance().text(Strings.ERROR_WEB_LINK_MISSING)
                            AppController.getAppImplementation().report(c2)
                        }
                    }
                return
            }
            89, 90, 91, 93, 94 -> {
                // The white page controller may consume these actions. When it does not, they fall
                // through to the ActionListeners.
                if (captures.whitePage.handleAction(a2)) {
                    return
                }
            }
            92 -> {
                // Only in WHITEPAGE_EDITOR: finishes the edit, marks the path validated, and locks
                // the selected point, where -1 means no point is selected. The drawing must be
                // non-null here.
                if (projectState.mode3d == Mode3d.WHITEPAGE_EDITOR) {
                    val whitePage = captures.whitePage
                    whitePage.finishEdition()
                    val pathEditor = whitePage.drawing!!.pathEditor
                    pathEditor.validated = true
                    val selectedIndex = pathEditor.selectedIndex
                    if (selectedIndex != -1) {
                        pathEditor.points[selectedIndex].locked = true
                    }
                }
                return
            }
            else -> {
            }
        }
        // Reached only by the cases that do not return, as listed at the top of onAction.
        for (funcLambda in listenerManager.actionListeners) {
            funcLambda.onAction(a2)
        }
    }

    override fun clearSelection() {
        // Sends the app's scale factor as a SetScaleCommand when MaskSaver.isEnabled() holds;
        // nothing else is done here.
        if (MaskSaver.isEnabled()) {
            val value = AppController.getAppImplementation().scaleFactor()
            CommandService.instance.execute(
                SetScaleCommand(CommandService.instance.viewer).apply {
                    this.scale = value
                },
            )
        }
    }

    override fun resetView() {
        // Sends the app's zoom factor as a SetCameraZoomCommand when MaskSaver.isEnabled() holds.
        if (MaskSaver.isEnabled()) {
            val zoomFactor = AppController.getAppImplementation().zoomFactor()
            CommandService.instance.execute(
                SetCameraZoomCommand(CommandService.instance.viewer).apply {
                    this.zoom = zoomFactor
                },
            )
        }
    }

    override fun getProjectStoreState(): ProjectController = projectState

    /**
     * Each check is independent, so an object implementing several listener interfaces joins every
     * matching set. An object matching none is ignored without error.
     */
    override fun addListener(listener: Any) {
        if (listener is ConfigurationListener) {
            listenerManager.configurationListeners.add(listener)
        }
        if (listener is DisplayListener) {
            listenerManager.displayedListeners.add(listener)
        }
        if (listener is ProjectViewListener) {
            listenerManager.viewListeners2.add(listener)
        }
        if (listener is ModeListener) {
            listenerManager.modeListeners.add(listener)
        }
        if (listener is ActionListener) {
            listenerManager.actionListeners.add(listener)
        }
        if (listener is AccessoryListener) {
            listenerManager.accessoryListeners.add(listener)
        }
        if (listener is ToggleListener) {
            listenerManager.toggleListeners.add(listener)
        }
        if (listener is VisibilityListener) {
            listenerManager.visibilityListeners.add(listener)
        }
        if (listener is DismissListener) {
            listenerManager.dismissListeners.add(listener)
        }
        if (listener is CameraModeListener) {
            // CameraListenerAdded is posted only when the first camera listener enters an empty
            // set. For example, adding two listeners posts once, and after removeFromAll empties
            // the set, the next add posts again.
            val wasEmpty = listenerManager.cameraListeners.isEmpty()
            listenerManager.cameraListeners.add(listener)
            if (wasEmpty) {
                presenter.post(CameraListenerAdded(presenter))
            }
        }
        if (listener is ActionsChangedListener) {
            listenerManager.actionListeners2.add(listener)
        }
    }

    /**
     * Attaches every sub-controller to this host first. The extra data is prepared only when
     * content for the current scope is usable and the app's data flag is set. A SimpleException
     * from preparing is reported silently; any other exception propagates.
     */
    override fun bind() {
        captures.attach(this)
        dialogs.controller = this
        model.controller = this
        chooserController.setAppController(this)
        screenshots.controller = this
        scriptController.controller = this
        presenter.attachTo(this)
        val cache = ComponentAccess.instance!!.store
        if (cache.checkDownloadStatus(AppController.getAppImplementation().contentScope(), true)
                .isUsable
        ) {
            if (AppController.getAppImplementation().isEnabled(AppSettings.FlagKey.NEEDS_VUFORIA_DATA)) {
                try {
                    DataLayer.instance!!.vuforiaData().prepare()
                } catch (c3: SimpleException) {
                    AppController.getAppImplementation().report(
                        CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, c3),
                    )
                }
            }
        }
    }

    override fun onStop() {
        // Cleared first, so scheduleMode calls made after this are stored in pendingOpen instead
        // of running.
        isStarted = false
        dialogs.isActive = false
        lifecycle.listeners = null
        scriptController.recorder.stop()
        // The recorder is stopped before ViewActionLambda is posted, which hands the script runner
        // back through bindController.
        scriptController.post(ViewActionLambda(scriptController))
        presenter.albumFurnitureId = null
        val arSession = arState.arSession
        // Every AR task is cancelled before the timer itself. The timer must exist here, as set by
        // onStart, and it is nulled so onStart creates a fresh one.
        for (task in arSession.tasks.values) {
            task.cancel()
        }
        arSession.timer!!.cancel()
        arSession.timer!!.purge()
        arSession.timer = null
    }

    override fun getPresenter(): ConfiguratorPresenter {
        return presenter
    }

    override fun addAccessory(
        accessory: Accessory,
        z1: Boolean,
        z2: Boolean,
    ) {
        // Listeners get addAccessory unless z1 is set. A shaded accessory is also reported as
        // selected when z1 or z2 is set. For example, z1 true with shades gives only
        // onAccessorySelected.
        if (!z1) {
            for (funcLambda in listenerManager.accessoryListeners) {
                funcLambda.addAccessory(accessory)
            }
        }
        if (accessory.hasShades() && (z2 || z1)) {
            for (funcLambda in listenerManager.accessoryListeners) {
                funcLambda.onAccessorySelected(accessory)
            }
        }
    }

    override fun hasUnsavedChanges(): Boolean {
        // Not read-only: for mode ordinals 3, 7, 8 and 9, it resets or restarts or stops the
        // matching capture tool and returns true. For 11 and 12 it reports whether the white page
        // is in progress. For any other mode it returns false.
        return when (projectState.mode3d.ordinal) {
            3 -> {
                captures.eraser.resetView()
                true
            }
            7 -> {
                captures.lineEditor.reset()
                true
            }
            8 -> {
                captures.post(CaptureRestartAction)
                true
            }
            9 -> {
                captures.post(CaptureStopAction)
                true
            }
            11, 12 -> captures.whitePage.isInProgress()
            else -> false
        }
    }

    override fun dismissDialog() {
        // Sends the app's luminosity as a SetLuminosityCommand when MaskSaver.isEnabled() holds;
        // no dialog is touched here.
        if (MaskSaver.isEnabled()) {
            val luminosity = AppController.getAppImplementation().luminosity()
            CommandService.instance.execute(
                SetLuminosityCommand(CommandService.instance.viewer).apply {
                    this.luminosity = luminosity
                },
            )
        }
    }

    override fun restoreMode(mode3d: Mode3d?) {
        // The given mode wins, then the pending open's mode, then VIEWER. For example, a null
        // argument with nothing pending sets VIEWER.
        projectState.setMode3d(
            mode3d ?: pendingOpen?.first ?: Mode3d.VIEWER,
        )
    }

    override fun refreshBeforeLoad() {
        Analytics.trackRemovedAllConfigurations(
            projectState.mode3d,
            projectState.currentState.project,
        )
        // Pauses the white page; onResume posts the matching resume.
        captures.whitePage.post(WhitePagePauseAction(captures.whitePage))
    }

    override fun on3DDisplayed(z1: Boolean) {
        // Starts by cancelling the per-mode jobs and streams from any earlier display, so a
        // repeated call does not stack collectors. It closes the POIC panel, hides the in-app POI,
        // and resets the presenter's view and saved state before starting the current mode's work.
        val appSettings = AppController.getAppImplementation()
        jobs.cancel(ControllerEvent.USER_CAPTURE)
        jobs.cancel(ControllerEvent.EDITOR_MASK)
        jobs.cancel(ControllerEvent.EDITOR_STATE)
        jobs.cancel(ControllerEvent.LINE_EDITOR_RESULTS)
        subscriptions.cancel(ControllerEvent.VERTICALITY)
        subscriptions.cancel(ControllerEvent.WHITE_PAGE_CLICK)
        subscriptions.cancel(ControllerEvent.WHITE_PAGE_PATH)
        presenter.closePoic(false)
        presenter.updateInAppPoi(false, true)
        presenter.post(ViewResetAction(presenter))
        presenter.postState(SavedStateUpdate(presenter, false))
        // The mode's ordinal picks the per-mode work. 2 handles user captures on the app
        // dispatcher. 4 and 6 screenshot the current base capture. 7 collects line editor results
        // and state. 8 runs mask saving and eraser state. 9 follows verticality results. 12
        // follows white page clicks and path changes.
        when (projectState.mode3d.ordinal) {
            2 ->
                jobs.launch(
                    ControllerEvent.USER_CAPTURE,
                    appSettings.dispatcher(),
                ) {
                    captures.handleUserCaptures()
                }
            4, 6 ->
                projectState.currentState.project.environment()
                    .currentBaseCapture()?.let { baseCapture ->
                        model.takeScreenshotOf(baseCapture)
                    }
            7 -> {
                jobs.launch(ControllerEvent.LINE_EDITOR_RESULTS, Dispatchers.Default) {
                    captures.lineEditor.collectResults(appSettings)
                }
                jobs.launch(ControllerEvent.EDITOR_STATE, Dispatchers.Default) {
                    captures.lineEditor.collectState(appSettings)
                }
            }
            8 -> {
                jobs.launch(ControllerEvent.EDITOR_MASK, Dispatchers.Default) {
                    // MaskSaveCoroutine runs in the launched job's scope, so cancelling
                    // EDITOR_MASK on the next display stops it.
                    MaskSaveCoroutine(this@ConfiguratorHost, appSettings).run(this)
                }
                jobs.launch(ControllerEvent.EDITOR_STATE, Dispatchers.Default) {
                    captures.eraser.collectState(appSettings)
                }
            }
            9 ->
                subscriptions.subscribe(ControllerEvent.VERTICALITY) {
                    RxUtils.toRxObservable(CommandService.upEditorResult()).subscribe(
                        { result -> captures.onVerticalityResult(result) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
                }
            12 -> {
                subscriptions.subscribe(ControllerEvent.WHITE_PAGE_CLICK) {
                    RxUtils.toRxObservable(CommandService.whitePageClickResults()).subscribe(
                        { result -> captures.whitePage.onClick(result) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
                }
                subscriptions.subscribe(ControllerEvent.WHITE_PAGE_PATH) {
                    RxUtils.toRxObservable(CommandService.whitePagePathChanges()).subscribe(
                        { path -> captures.whitePage.onPathChanged(path) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
                }
            }
            else -> {
            }
        }
        // z1 selects the full viewer setup: flags, camera, colours and every engine stream below.
        // Without it, only the steps after this block run.
        if (z1) {
            val r3 = Rectangle()
            val r2 = Rectangle()
            val r1 = Rectangle()
            // The three rectangles are filled by the app and then sent as r2 for the screen, r3
            // for the view and r1 for the world.
            appSettings.fillViewports(
                r3,
                r2,
                r1,
            )
            val exceptionHandler: (Throwable) -> Unit = { error ->
                appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
            }
            val cameraCollision = appSettings.isEnabled(AppSettings.FlagKey.ENABLE_CAMERA_COLLISION)
            val poiMobility = appSettings.isEnabled(AppSettings.FlagKey.DISABLE_POI_MOBILITY)
            val furnitureAdjustment =
                appSettings.isEnabled(AppSettings.FlagKey.ENABLE_FURNITURE_ADJUSTMENT)
            val selectionGrid = appSettings.isEnabled(AppSettings.FlagKey.ENABLE_SELECTION_GRID)
            val sceneScale = appSettings.isEnabled(AppSettings.FlagKey.ENABLE_SCENE_SCALE)
            val magnetism = appSettings.isEnabled(AppSettings.FlagKey.ENABLE_MAGNETISM)
            val alignment =
                appSettings.isEnabled(AppSettings.FlagKey.ENABLE_ALIGNMENT_FROM_BEHIND)
            val demoDelay =
                appSettings.getDefaultNumber(AppSettings.NumberKey.DEMO_ROTATION_DELAY).toFloat()
            val smoothing = appSettings.cameraPose()
            val cameraOffset = appSettings.cameraOffset()
            val cameraFOV = ModelConfiguration.cameraFOV
            val measureStyle = appSettings.measureStyle()
            val dimensionsOrientation =
                ModelConfiguration.isConfiguratorDimensionsOrientationEnabled
            val turnTime =
                appSettings.getDefaultNumber(AppSettings.NumberKey.DEMO_ROTATION_TIME_1_TURN).toFloat()
            CommandService.instance.execute(
                SetCameraCollisionCommand(CommandService.instance.viewer).apply {
                    this.enabled = cameraCollision
                },
            )
            CommandService.instance.execute(
                DisablePOIMobilityCommand(CommandService.instance.viewer).apply {
                    this.disabled = poiMobility
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                EnableFurnitureAdjustmentCommand(CommandService.instance.viewer).apply {
                    this.enabled = furnitureAdjustment
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                EnableShadowsCommand(CommandService.instance.viewer).apply {
                    // The shadows command receives the value of the ENABLE_SELECTION_GRID flag.
                    this.enabled = selectionGrid
                },
            )
            CommandService.instance.execute(
                EnableSceneScaleCommand(CommandService.instance.viewer).apply {
                    this.enabled = sceneScale
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                MagnetismCommand(CommandService.instance.viewer).apply {
                    this.enabled = magnetism
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                SetAlignmentBehindCommand(CommandService.instance.viewer).apply {
                    this.enabled = alignment
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                CameraZoomCommand(CommandService.instance.viewer).apply {
                    this.value = demoDelay
                    // A one-turn time above 1 is used as is; anything else becomes 3. For example,
                    // 0.5 gives 3, 1 gives 3 and 2 gives 2.
                    this.factor = if (turnTime > 1f) turnTime else 3f
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                ViewerCameraAction(CommandService.instance.viewer).apply {
                    this.cameraPose = smoothing
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                SetCameraVectorCommand(CommandService.instance.viewer).apply {
                    this.vector = cameraOffset
                },
            )
            CommandService.instance.execute(
                ScreenDimensionAction(CommandService.instance.viewer).apply {
                    this.screenRect = r2
                    this.viewRect = r3
                    this.worldRect = r1
                    this.onSuccess = null
                    this.errorHandler = exceptionHandler
                },
            )
            CommandService.instance.execute(
                SetFovFactorCommand(CommandService.instance.viewer).apply {
                    this.fovFactor = cameraFOV
                },
            )
            CommandService.instance.execute(
                ApplyFurnitureCommand(
                    CommandService.instance.viewer,
                ).apply {
                    this.furniture = measureStyle
                },
            )
            CommandService.instance.execute(
                EnableDimensionBoxOrientationCommand(CommandService.instance.viewer).apply {
                    this.enabled = dimensionsOrientation
                },
            )
            val configuratorSelectionEffectScale =
                appSettings.getDefaultNumber(AppSettings.NumberKey.CONFIGURATOR_SELECTION_EFFECT_SCALE)
                    .toFloat()
            CommandService.instance.execute(
                SelectionScaleCommand(
                    CommandService.instance.viewer,
                ).apply {
                    this.scale = configuratorSelectionEffectScale
                },
            )
            val cameraFloorHeight = appSettings.getDefaultNumber(AppSettings.NumberKey.CAMERA_FLOOR_HEIGHT).toFloat()
            CommandService.instance.execute(
                SetFloorHeightCommand(
                    CommandService.instance.viewer,
                ).apply {
                    this.height = cameraFloorHeight
                },
            )
            val poicAddBack = appSettings.colorFor(AppSettings.ColorKey.POIC_ADD_BACK)
            val poicAddFront = appSettings.colorFor(AppSettings.ColorKey.POIC_ADD_FRONT)
            val poicShadeBack = appSettings.colorFor(AppSettings.ColorKey.POIC_SHADE_BACK)
            val poicShadeFront = appSettings.colorFor(AppSettings.ColorKey.POIC_SHADE_FRONT)
            val poicConfigBack = appSettings.colorFor(AppSettings.ColorKey.POIC_CONFIG_BACK)
            val poicConfigFront = appSettings.colorFor(AppSettings.ColorKey.POIC_CONFIG_FRONT)
            val poicSelectBack = appSettings.colorFor(AppSettings.ColorKey.POIC_SELECT_BACK)
            val poicSelectFront = appSettings.colorFor(AppSettings.ColorKey.POIC_SELECT_FRONT)
            // Each POIC colour setting feeds one viewer slot: add front to base, add back to
            // hover, shade front to warning, shade back to error, config front to selected, config
            // back to locked, select front to ghost, select back to highlight.
            CommandService.instance.execute(
                ConfigPOIColorCommand(CommandService.instance.viewer).apply {
                    baseColor = poicAddFront
                    hoverColor = poicAddBack
                    warningColor = poicShadeFront
                    errorColor = poicShadeBack
                    selectedColor = poicConfigFront
                    lockedColor = poicConfigBack
                    ghostColor = poicSelectFront
                    highlightColor = poicSelectBack
                },
            )
            if (ModelConfiguration.isScreenshotGenerator) {
                // Screenshot generator only: both view bounds take the same colour, CLEAR when
                // transparency is set and WHITE otherwise, and then the view is enabled.
                val bg =
                    if (ModelConfiguration.isScreenshotGeneratorTransparent) {
                        Color.CLEAR
                    } else {
                        Color.WHITE
                    }
                CommandService.instance.execute(
                    UpdateViewCommand(CommandService.instance.viewer).apply {
                        startBounds.set(bg.r, bg.g, bg.b, bg.a)
                        endBounds.set(bg.r, bg.g, bg.b, bg.a)
                    },
                )
                CommandService.instance.execute(
                    SetEnabledCommand(CommandService.instance.viewer).apply {
                        enabled = true
                    },
                )
            }
            val pointCloudColor = appSettings.colorFor(AppSettings.ColorKey.POINT_CLOUD)
            val cloudPointSize = appSettings.pointSize()
            CommandService.instance.execute(
                ConfigurePointCloudCommand(CommandService.instance.viewer).apply {
                    color = pointCloudColor
                    pointSize = cloudPointSize
                },
            )
            // Each stream is registered under its own ControllerEvent key. Selection, accessory
            // selection, view finder, POIC and both status streams deliver on the UI scheduler.
            // Transformations and POII do not, and POII first goes through resolvePoiiStatus with
            // flatMap.
            subscriptions.subscribe(ControllerEvent.EXCEPTIONS) { appSettings.observeEngineErrors() }
            jobs.launch(ControllerEvent.CLICK, appSettings.dispatcher()) {
                projectState.collectClicks()
            }
            subscriptions.subscribe(ControllerEvent.SELECTION) {
                RxUtils.toRxObservable(CommandService.selectionStatus())
                    .observeOn(appSettings.uiScheduler())
                    .subscribe(SelectionConsumer<Unit>(this))
            }
            subscriptions.subscribe(ControllerEvent.ACCESSORY_SELECTION) {
                RxUtils.toRxObservable(CommandService.accessorySelectionStatus())
                    .observeOn(appSettings.uiScheduler())
                    .subscribe(SelectionRangeConsumer(this))
            }
            subscriptions.subscribe(ControllerEvent.VIEW_FINDER) {
                RxUtils.toRxObservable(CommandService.viewFinderStatus())
                    .observeOn(appSettings.uiScheduler())
                    .subscribe { viewFinderStatus -> projectState.onViewFinderInput(viewFinderStatus) }
            }
            subscriptions.subscribe(ControllerEvent.SCREENSHOT_RESULT) { screenshots.subscribeToResults() }
            subscriptions.subscribe(ControllerEvent.SCREENSHOT_STATE) { screenshots.subscribeToState() }
            subscriptions.subscribe(ControllerEvent.TRANSFORMATIONS) {
                RxUtils.toRxObservable(CommandService.transformationStatus()).subscribe(
                    { status -> projectState.onTransformationStatus(status) },
                    { error ->
                        appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                    },
                )
            }
            subscriptions.subscribe(ControllerEvent.POIC) {
                RxUtils.toRxObservable(CommandService.modeConfigStatus())
                    .observeOn(appSettings.uiScheduler())
                    .subscribe(
                        { status -> presenter.onPoicStatus(status) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
            }
            subscriptions.subscribe(ControllerEvent.POII) {
                RxUtils.toRxObservable(CommandService.modeInfoStatus())
                    .flatMap { status -> presenter.resolvePoiiStatus(status) }
                    .subscribe(
                        { info -> presenter.onPoiiStatus(info) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
            }
            subscriptions.subscribe(ControllerEvent.POIC_STATUS) {
                RxUtils.toRxObservable(CommandService.configStatus())
                    .observeOn(appSettings.uiScheduler())
                    .subscribe(
                        { enabled -> presenter.onPoicEnabled(enabled) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
            }
            subscriptions.subscribe(ControllerEvent.POII_STATUS) {
                RxUtils.toRxObservable(CommandService.infoStatus())
                    .observeOn(appSettings.uiScheduler())
                    .subscribe(
                        { enabled -> presenter.onPoiiEnabled(enabled) },
                        { error ->
                            appSettings.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error))
                        },
                    )
            }
        }
        // Runs whether or not z1 was set, after the per-mode work has started.
        applyRenderSettings()
        captures.post(ArModeSwitch(captures))
        subscriptions.subscribe(ControllerEvent.LOADING_FINISHED_FOR_3D) {
            // The loading-finished step runs on the computation scheduler, off the caller's
            // thread.
            Completable.fromAction { projectState.onLoadingFinished() }
                .subscribeOn(Schedulers.computation()).subscribe()
        }
        for (refresher in listenerManager.modeListeners) {
            refresher.refresh()
        }
        val mode = projectState.mode3d
        // The tutorial first waits for the first load. onFirstLoadReady is called now only when no
        // big load is in progress; otherwise the state stays waiting.
        val bigLoadInProgress = model.state.isBigLoadInProgress
        arState.setTutorialState(ArStateController.TutorialState.WAITING_FOR_FIRST_LOAD, true)
        if (!bigLoadInProgress) {
            arState.onFirstLoadReady()
        }
        // For mode ordinal 2, an existing AR session has its stored search and tutorial state
        // replayed. Ordinals 11 and 12 set the white page camera and white page edition step AR
        // states.
        when (mode.ordinal) {
            2 -> {
                if (AppController.configurator.hasArSession()) {
                    arState.onArEvent(arState.data().searchState, true)
                    arState.setTutorialState(arState.data().tutorialState, true)
                }
            }
            11 -> arState.setArState(ArStateController.ArState.WHITE_PAGE_CAMERA, true)
            12 -> arState.setArState(ArStateController.ArState.WHITE_PAGE_EDITION_STEP1, true)
            else -> {
            }
        }
    }

    override fun onTrackingChanged(phase: TrackingPhase) {
        // The tracking flag comes from the interface store's search state, not from phase itself;
        // the capture buttons are refreshed after it is set.
        arState.onArEvent(phase, false)
        captures.isTracking =
            AppController.getInterfaceStore().getProjectStoreState().searchState == TrackingPhase.TRACKING
        captures.refreshCaptureButtons()
    }

    override fun onResume() {
        Analytics.recordMissingStartTimes(projectState.mode3d, projectState.currentState.project)
        // Resumes the white page that refreshBeforeLoad paused.
        captures.whitePage.post(WhitePageResumeAction(captures.whitePage))
    }

    override fun onStart() {
        // Set first, so the scheduleMode replay at the end runs the open instead of storing it
        // again.
        isStarted = true
        applyRenderSettings()
        dialogs.isActive = true
        // Dialogs deferred by a restored state are dismissed once, then the flag is cleared.
        if (dialogs.deferred) {
            dialogs.deferred = false
            dialogs.dismissAll()
        }
        // The 3D mode is reloaded when the model is not LOADED, and the project state loads only
        // if it has not yet.
        if (model.loadState != ConfiguratorModel.Model3dState.LOADED) {
            val mode = projectState.mode3d
            model.post(Load3dAction(model, mode))
        }
        if (!projectState.isLoaded()) {
            projectState.load()
        }
        lifecycle.listeners = listenerManager
        if (lifecycle.visibility == ListenerRegistry.Visibility.HIDDEN) {
            lifecycle.show()
        }
        scriptController.post(ViewLambdaStart(scriptController))
        presenter.post(PresenterStartAction(presenter))
        // The timer is created before the pending open is replayed; onStop cancels and nulls it.
        arState.arSession.timer = Timer()
        pendingOpen?.let {
            scheduleMode(it.first, it.second, it.third)
        }
        // Cleared after the replay. scheduleMode does not store it again because isStarted is
        // already true.
        pendingOpen = null
    }

    override fun getStartTime(): Long? = startTime

    override fun onActionsChanged() {
        for (funcLambda in listenerManager.actionListeners2) {
            funcLambda.onActionsChanged()
        }
    }

    override fun restoreState(map: Map<Enum<*>, Serializable>?) {
        // Reset first so a null map leaves no deferred dismissal. The non-nullable casts need
        // DIALOG_CLOSE_ON_RESTART, DIALOG_OPENED, ERASER_RESET_CAPTURE and the three UI flags in
        // the map, which saveState always writes.
        dialogs.deferred = false
        if (map != null) {
            dialogs.deferred =
                map[ConfiguratorEvent.DIALOG_CLOSE_ON_RESTART] as Boolean
            dialogs.openDialogs.clear()
            @Suppress("UNCHECKED_CAST")
            dialogs.openDialogs.addAll(
                map[ConfiguratorEvent.DIALOG_OPENED] as Set<DialogManager.DialogType>,
            )
        }
        val eraser = captures.eraser
        if (map != null) {
            (map[ConfiguratorEvent.ERASER_TEMP_FILE] as String?)?.let { s3 ->
                File(s3)
            }
            // Paths come back as File objects; a missing key leaves the eraser's temp file null.
            eraser.tempFile =
                (map[ConfiguratorEvent.ERASER_TEMP_FILE] as String?)?.let { str ->
                    File(str)
                }
            eraser.resetCapture = map[ConfiguratorEvent.ERASER_RESET_CAPTURE] as Boolean
            eraser.capture = map[ConfiguratorEvent.ERASER_CAPTURE] as BaseCapture?
        }
        if (map != null) {
            screenshots.file =
                (map[ConfiguratorEvent.SCREENSHOT_FILE] as String?)?.let { s3 ->
                    File(s3)
                }
        }
        // The screenshot controller is always set IDLE, with or without a map.
        screenshots.state = ScreenshotController.State.IDLE
        if (map != null) {
            presenter.primaryActive = map[ConfiguratorEvent.UI_MULTISELECTION_ENABLED] as Boolean
            presenter.pendingRefresh = map[ConfiguratorEvent.UI_POIC_ENABLED] as Boolean
            presenter.displayVisible = map[ConfiguratorEvent.UI_POII_ENABLED] as Boolean
            (map[ConfiguratorEvent.UI_TOOLBOX] as ToolboxMode?)?.let {
                presenter.toolbox = it
            }
            presenter.setPoi(null)
        }
        AppController.getInterfaceStore().getPresenter().refreshToolbox()
        if (map != null) {
            // Reopens the saved mode and project id with no session. Before onStart this only
            // stores the pending open.
            scheduleMode(
                map[ConfiguratorEvent.OPENING_MODE] as Mode3d?,
                null,
                map[ConfiguratorEvent.LAST_PROJECT_ID] as Long?,
            )
        }
    }

    override fun loadProject(project: Project) {
        // A non-dirty copy of the current state loads the project with the
        // CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS action. loadSession would pass such a clean
        // action straight to the model too.
        val session = projectState.currentState.copy()
        session.setDirty(false)
        session.loadProject(project)
        session.currentAction = ConfigurationSession.ConfigurationAction.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        model.loadState(session)
    }

    override fun markStartTime() {
        // Wall-clock time in milliseconds, returned as is by getStartTime.
        startTime = System.currentTimeMillis()
    }

    override fun saveState(map: MutableMap<Enum<*>, Serializable>) {
        // The project id is stored only for a project saved for the user, so restoreState passes
        // null otherwise.
        if (projectState.currentState.project.isSavedForUser()) {
            map[ConfiguratorEvent.LAST_PROJECT_ID] = projectState.currentState.project.id()
        }
        map[ConfiguratorEvent.OPENING_MODE] = projectState.mode3d
        map[ConfiguratorEvent.DIALOG_CLOSE_ON_RESTART] = dialogs.deferred
        // The open dialogs are copied into a HashSet so later changes do not alter the saved map,
        // and files are stored as absolute path strings.
        map[ConfiguratorEvent.DIALOG_OPENED] = HashSet(dialogs.openDialogs)
        val eraser = captures.eraser
        eraser.tempFile?.let {
            map[ConfiguratorEvent.ERASER_TEMP_FILE] = it.absolutePath
        }
        map[ConfiguratorEvent.ERASER_RESET_CAPTURE] = eraser.resetCapture
        eraser.capture?.let {
            map[ConfiguratorEvent.ERASER_CAPTURE] = it
        }
        screenshots.file?.let { file ->
            map[ConfiguratorEvent.SCREENSHOT_FILE] = file.absolutePath
        }
        map[ConfiguratorEvent.UI_MULTISELECTION_ENABLED] = presenter.primaryActive
        map[ConfiguratorEvent.UI_TOOLBOX] = presenter.toolbox
        map[ConfiguratorEvent.UI_POIC_ENABLED] = presenter.pendingRefresh
        map[ConfiguratorEvent.UI_POII_ENABLED] = presenter.displayVisible
    }

    override fun getPartChooserState(): PartChooser {
        return chooserController
    }

    override fun reset() {
        if (MaskSaver.isEnabled()) {
            // Antialias is on only in camera modes with ENABLE_ANTIALIAS set. Both commands report
            // failures silently, and nothing is sent unless MaskSaver.isEnabled() holds.
            val antialias =
                if (projectState.mode3d.useCamera()) {
                    AppController.getAppImplementation().isEnabled(AppSettings.FlagKey.ENABLE_ANTIALIAS)
                } else {
                    false
                }
            val isAdvancedSelectionEnabled =
                ModelConfiguration.isAdvancedSelectionEnabled
            CommandService.instance.execute(
                AdvancedSelectionCommand(CommandService.instance.viewer).apply {
                    this.enabled = isAdvancedSelectionEnabled
                    this.onSuccess = null
                    this.errorHandler = { error ->
                        AppController.getAppImplementation().report(
                            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error),
                        )
                    }
                },
            )
            CommandService.instance.execute(
                SetAntialiasCommand(CommandService.instance.viewer).apply {
                    this.enabled = antialias
                    this.onSuccess = null
                    this.errorHandler = { error ->
                        AppController.getAppImplementation().report(
                            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error),
                        )
                    }
                },
            )
        }
    }

    override fun unbind() {
        // Undoes bind and the display setup. Listeners, dialogs and pending model operations go
        // first, then the model is cleared and the sub-controllers are released.
        lifecycle.visibility = ListenerRegistry.Visibility.HIDDEN
        captures.detach()
        listenerManager.removeFromAll(null)
        dialogs.reset()
        model.pendingOperations.clear()
        // The scene's model leaves with its 3D view: a configurator opened again loads and sets up its new one.
        model.clear()
        chooserController.release()
        screenshots.controller = null
        scriptController.controller = null
        presenter.release()
        // projectState is returned to its defaults: not dirty, detached, AR and tutorial IDLE,
        // SEARCHING, render mode 1, every pending collection emptied and the screenshot angle 0.
        projectState.currentState.setDirty(false)
        projectState.detach()
        projectState.arState = ArStateController.ArState.IDLE
        projectState.tutorialState = ArStateController.TutorialState.IDLE
        projectState.searchState = TrackingPhase.SEARCHING
        projectState.renderMode = 1
        projectState.modelSelection.clear()
        projectState.displayedConfigIds.clear()
        projectState.pendingAccessoryIds = null
        projectState.captureReloadRequested = false
        projectState.editorStates.clear()
        projectState.willHappen.clear()
        projectState.pendingMoves.clear()
        projectState.pendingAccessoryMoves.clear()
        projectState.itemSteps.clear()
        projectState.shadeSearches.clear()
        projectState.screenshotAngleHorizontal = 0.0f
        // Every keyed subscription is cleared and every job is cancelled last, after the state
        // they feed has been reset.
        subscriptions.clear()
        jobs.withJobs(
            CancelAllJobsAction,
        )
    }

    override fun switchMode(
        mode3d: Mode3d,
        e2: ConfigurationSession,
    ) {
        // Only stores the request, replacing any pending one; nothing opens until onStart replays
        // it, and restoreMode reads its mode.
        pendingOpen = Triple(mode3d, e2, null)
    }

    fun addConfigurations(list: MutableList<Configuration>) {
        // Only non-room configurations count toward the maximum. For example, 9 current with a
        // list of one room and one piece gives 10, which passes a maximum of 10.
        val size = projectState.currentState.project.basicConfigurations().size
        var i2 = 0
        for (element in list) {
            i2 += if (!element.isRoom()) 1 else 0
        }
        if (size + i2 > AppController.getAppImplementation().maxConfigurations()) {
            dialogs.open(DialogManager.DialogType.MAXIMUM_CONFIG_REACHED, null)
            dialogs.notifyOpened(DialogManager.DialogType.MAXIMUM_CONFIG_REACHED)
        } else {
            val p2 = projectState.currentState
            val e2 = p2.copy()
            e2.setDirty(true)
            // The current project prepares the list, then a dirty copy receives it with the
            // ADD_CONFIGURATIONS action and is loaded.
            p2.project.prepareConfigurationsToAdd(list)
            e2.project.addConfigurations(list)
            e2.needsRefresh = false
            e2.currentAction = ConfigurationSession.ConfigurationAction.ADD_CONFIGURATIONS
            model.loadState(e2)
        }
    }

    override fun getPartList(): ChooserBaseView {
        return this
    }

    /**
     * Keys for subscriptions and jobs; on3DDisplayed cancels work by these keys before starting
     * the mode's new work.
     */
    enum class ControllerEvent {
        ACCESSORY_SELECTION,
        CLICK,
        EDITOR_MASK,
        EDITOR_STATE,
        EXCEPTIONS,
        LINE_EDITOR_RESULTS,
        LOADING_FINISHED_FOR_3D,
        LOADING_DELAY,
        MODELS,
        POIC,
        POIC_STATUS,
        POII,
        POII_STATUS,
        USER_CAPTURE,
        SCREENSHOT_RESULT,
        SCREENSHOT_STATE,
        SELECTION,
        TRANSFORMATIONS,
        UI_THREAD,
        VERTICALITY,
        VIEW_FINDER,
        WHITE_PAGE_CLICK,
        WHITE_PAGE_PATH,
    }

    // For ProjectManager, RecapBannerUpdater, RefreshAfterChange, ItemRefreshLambda: the listener sets under their names.
    val listeners: ConfiguratorSelections get() = listenerManager
    /**
     * Returns the same object as listeners and listenerManager.
     */
    val listenerSet: ConfiguratorSelections get() = listenerManager

    // For ProjectManager: whether a project is open, the configurator's screen started on it.
    val hasProject: Boolean get() = isStarted

    // For ProjectManager: the project shown was emptied of its furniture; the configurator takes
    // the saved project and shows its empty state.
    fun onProjectEmptied(emptiedProject: com.talrerel.quadenix.core.model.objects.runtime.Project) {
        // The emptied project is saved with true, then every furniture item listener shows its
        // empty view.
        projectState.saveProject(emptiedProject, true)
        for (listener in listenerManager.furnitureItems) {
            listener.showEmpty()
        }
    }

    // For ConfiguratorLoader: whether the configurator's screen is started.
    fun isActive(): Boolean = isStarted

    // For ConfiguratorLoader: the 3D model of the scene, cleared before a load.
    fun sceneController(): ConfiguratorModel = model

    // For ConfiguratorLoader: the configurator's current state (its project and mode).
    fun current(): ProjectController = projectState

    // For ConfiguratorLoader: loads [transaction] into the started configurator.
    // The loader clears the scene's model first, which detaches it: it loads for this host again.
    fun applyTransaction(transaction: ConfigurationSession) {
        // Must run before loadSession, which ends in model.loadState on this model.
        model.controller = this
        loadSession(transaction)
    }

    // For ConfiguratorLoader: opens the configurator in [mode] with [transaction], once started.
    fun openConfigurator(mode: Mode3d, transaction: ConfigurationSession) = scheduleMode(mode, transaction, null)

    // For ArStateController and ModelLoadedPredicate: the 3D model of the scene and its load state.
    val modelState: ConfiguratorModel get() = model
    // For WhitePageController.kt.
    /** Switches the 3D view to [mode3d], keeping the current session. */
    fun switchMode(mode3d: Mode3d) { setMode(mode3d) }
    // For ViewActionLambda (posted from onStop).
    /**
     * Takes the script runner back from a stopped view: the script task it runs is cancelled
     * (its script and scope are kept, so onStart's ViewLambdaStart runs it again).
     */
    fun bindController(script: ScriptController) {
        // Only the SCRIPT execution type is cancelled; other execution types keep running.
        script.executor.cancel(ScriptController.ExecutionType.SCRIPT)
    }

    // For ConfiguratorModel, Load3dAction, LoadingFinishedAction (w4model): the host's loading,
    // its overlay, its screens and its error report.
    /** The loading of states and 3D modes, shown on the screens. */
    val loader = app.configurator.load.SceneLoadController(this)

    /** The screens' background and controls over the 3D view, and the POIC panel. */
    val overlay = app.configurator.presenter.ConfiguratorOverlay(listenerManager, presenter)

    /** The screens, grouped by what they show. */
    val views = app.configurator.presenter.ConfiguratorViews(listenerManager)

    /**
     * Reports [error] to the user (its own message) and to the crash reports, and records it in
     * the running script, if any.
     */
    fun onError(error: Throwable) {
        AppController.reporter().report(
            app.main.client.shared.base.errors.ErrorReport.ErrorInfo(
                app.main.client.shared.base.errors.ErrorReport.ReportType.DISPLAYED,
                error,
            ),
        )
        scriptController.recordError(error)
    }

    // For Chooser_Container: the selection an accessory's shades chooser opens on.
    override fun configurator(): ChooserPreloadProvider = chooserController

    /**
     * One per host, returned as is by getSyncController.
     */
    private val syncController = SyncController()

    // For DialogConfirmListener.
    override fun getSyncController(): SyncController = syncController

    // For the 3D view's stream consumers (ErrorDisplayConsumer, ErrorDisplayConsumerR/T/V).
    /** Where the host's streams report their errors: the app implementation. */
    val reporter get() = AppController.reporter()

    // For ErrorConsumer and SilentErrorConsumer: [reporter] under their name.
    val errorReporter get() = reporter

    // For ProjectRefreshAction.kt: the project state under its name.
    val state: ProjectController get() = projectState

    // For WhitePageSaveAction: the AR state, which the tutorial's white page steps follow.
    val arStateController: ArStateController get() = arState
}
