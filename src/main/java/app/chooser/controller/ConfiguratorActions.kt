/*
 * Declares the contract between the app and the 3D configurator host. It covers lifecycle calls,
 * state saved and restored under SessionFlag keys, listener registration, user actions, mode
 * switching, project and session loading, and getters for the controllers behind the host. The
 * default methods are aliases that forward to those getters and to addListener and removeListener,
 * so an implementation supplies only the base methods. The extension property at the end exposes
 * the part chooser as a property.
 */
package app.chooser.controller

import app.capture.flow.CaptureController
import app.configurator.presenter.ConfiguratorPresenter
import app.listeners.ActionListener
import app.project.state.ConfigurationSession
import app.project.state.ProjectController
import app.tracking.Tracking.TrackingPhase
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import java.io.Serializable

/**
 * What the app asks of the 3D configurator ([ConfiguratorHost]): its lifecycle, the project and
 * mode it shows, the user's actions, the listeners of its screens, and the state it saves.
 */
interface ConfiguratorActions {

    /** Whether the toolbox button shows, and if so whether it can be used. */
    enum class VisibilityState {
        /**
         * Returned by getToolboxVisibility: HIDDEN removes the button, while DISABLED leaves it
         * shown but unusable.
         */
        DISABLED,
        ENABLED,
        HIDDEN
    }

    /**
     * Keys of the state the configurator saves in [saveState] and reads back in [restoreState].
     */
    enum class SessionFlag {
        /**
         * The state map is keyed by Enum<*>, so these constants may share it with keys of other
         * enum types, and every value stored must be Serializable.
         */
        DIALOG_CLOSE_ON_RESTART,
        DIALOG_OPENED,
        ERASER_CAPTURE,
        ERASER_RESET_CAPTURE,
        ERASER_TEMP_FILE,
        LAST_PROJECT_ID,
        OPENING_MODE,
        SCREENSHOT_FILE,
        UI_MULTISELECTION_ENABLED,
        UI_POIC_ENABLED,
        UI_POII_ENABLED,
        UI_TOOLBOX
    }

    fun bind()
    fun unbind()
    fun onStart()
    fun onResume()
    fun onStop()
    fun reset()
    fun markStartTime()
    /**
     * The result is nullable, so callers must handle having no start time.
     */
    fun getStartTime(): Long?

    fun saveState(map: MutableMap<Enum<*>, Serializable>)
    /**
     * The map is nullable, so an implementation must cope with having nothing to restore.
     */
    fun restoreState(map: Map<Enum<*>, Serializable>?)

    /** Registers [listener] in the list of every listener type it implements. */
    fun addListener(listener: Any)

    /** Removes [listener] from every list. */
    fun removeListener(listener: Any)

    fun onAction(a2: ActionListener.Action)
    fun onActionsChanged()
    fun onDismiss()
    fun onTrackingChanged(phase: TrackingPhase)
    fun on3DDisplayed(z1: Boolean)

    /** Switches to [mode3d]; false when it is already the mode. */
    fun setMode(mode3d: Mode3d): Boolean
    fun restoreMode(mode3d: Mode3d?)
    fun switchMode(mode3d: Mode3d, e2: ConfigurationSession)

    fun loadSession(session: ConfigurationSession)
    fun loadProject(project: Project)
    fun refreshBeforeLoad()
    fun addAccessory(accessory: Accessory, z1: Boolean, z2: Boolean)
    fun removePart(instanceId: Long, part: BasePart<*>, userAction: Boolean)

    fun clearSelection()
    fun resetView()
    fun dismissDialog()

    /** False when a dialog was raised to keep the user from leaving. */
    fun isLocked(): Boolean
    fun hasUnsavedChanges(): Boolean
    fun getToolboxVisibility(): VisibilityState

    /**
     * The default aliases forward to these getters, so changing a getter changes what the alias
     * returns too.
     */
    fun getProjectStoreState(): ProjectController
    fun getPresenter(): ConfiguratorPresenter
    fun getEditorState(): CaptureController
    fun getScreenshotState(): ScreenshotController
    fun getPartChooserState(): PartChooser
    fun getPartList(): app.chooser.ChooserBaseView

    // For the choosers (app/ui/chooser): the call forms they use for the stores above.
    /** The part chooser's store: [getPartChooserState]. */
    fun partChooser(): PartChooser = getPartChooserState()

    /** The presenter that shows and hides the toolboxes: [getPresenter]. */
    fun toolbox(): ConfiguratorPresenter = getPresenter()

    /** The project shown in 3D and its callbacks: [getProjectStoreState]. */
    fun visualization(): ProjectController = getProjectStoreState()


    /** [addListener], as the choosers' navigations call it. */
    fun register(listener: Any) = addListener(listener)

    /** [removeListener], as the choosers' navigations call it. */
    fun unregister(listener: Any) = removeListener(listener)

    /** The part chooser's preloads: the selections its choosers open on. */
    fun configurator(): ChooserPreloadProvider

    // For DialogConfirmListener: the projects' synchronisations the waiting dialogs wait for.
    fun getSyncController(): SyncController

    // For _CameraFragmentBase: the white page camera reaches the captures through these.
    /** Whether the captures are bound, so the camera's shots have somewhere to go. */
    fun hasConfiguration(): Boolean = getEditorState().isAttached()

    /** The captures, whose [CaptureController.camera] hears the camera. */
    fun configuration(): CaptureController = getEditorState()
}

// For the choosers' controllers: [ConfiguratorActions.getPartChooserState], as the property they read.
val ConfiguratorActions.partChooserState: PartChooser
    get() = getPartChooserState()
