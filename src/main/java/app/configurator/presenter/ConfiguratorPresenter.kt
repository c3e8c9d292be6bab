/*
 * Declares the presenter contract that the configurator's screens and helpers use: the current
 * toolbox mode and banner state, and ways to run work against the ConfiguratorHost now or later.
 * The default methods build on the abstract members. setMode and closeOnConfigurationEvent change
 * the toolbox and then notify through refreshToolbox or sendDialogVisibility. selectTarget turns a
 * ConfigurableTarget into a ConfigOpenRequest for openConfigRequest. The companion holds the set
 * of chooser toolboxes that isToolboxInList checks.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.listeners.ConfigurationListener
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * The configurator's presenter: which toolbox and banner the configurator shows, and the work it
 * runs against the configurator host.
 */
interface ConfiguratorPresenter {

    /**
     * The toolbox shown.
     */
    var toolbox: ToolboxView.ToolboxMode

    /**
     * State of the recap banner above the configuration.
     */
    var toolboxState: ConfigurationListener.BannerState

    /**
     * True while the configurator shows the AR view.
     */
    val isAR: Boolean

    /**
     * Tells the views which dialogs may show for the current toolbox.
     */
    fun sendDialogVisibility()

    /**
     * Reloads the photo album of the furniture shown.
     */
    fun refreshAlbum(host: ConfiguratorHost)

    /**
     * Runs [action] with the host now when the presenter is attached to one.
     */
    fun runWithController(action: (ConfiguratorHost) -> Unit)

    /**
     * Runs [action] with the host later, on the main thread.
     */
    fun postAction(action: (ConfiguratorHost) -> Unit)

    /**
     * After the configurations changed: closes a toolbox that closes on furniture change, when the
     * app is set to close toolboxes on configuration events.
     */
    fun closeOnConfigurationEvent() {
        // Both the app-wide setting and the mode's own closeOnFurnitureChange must hold. Otherwise
        // the toolbox stays as it is and no dialog visibility is sent.
        if (ModelConfiguration.isToolboxClosedOnConfigurationEvent && toolbox.closeOnFurnitureChange) {
            toolbox = ToolboxView.ToolboxMode.NO_TOOLBOX
            // Sent after the mode change, so the views judge their dialogs against NO_TOOLBOX.
            sendDialogVisibility()
        }
    }

    /**
     * Because it sits in the companion, CHOOSERS is built once and shared by every implementation.
     */
    companion object {
        /**
         * The chooser toolboxes: the part, point of interest and shade category choosers.
         */
        private val CHOOSERS = setOf(
            ToolboxView.ToolboxMode.CONFIGURATION,
            ToolboxView.ToolboxMode.POII,
            ToolboxView.ToolboxMode.SHADE_CATEGORY_CHOOSER
        )

        /**
         * JvmStatic lets Java callers write ConfiguratorPresenter.isToolboxInList(mode). Any mode
         * outside the three choosers, NO_TOOLBOX included, gives false.
         */
        @JvmStatic
        fun isToolboxInList(toolbox: ToolboxView.ToolboxMode): Boolean = toolbox in CHOOSERS
    }

    // Added for ConfiguratorHost (w2host): the host and its callers refresh the toolbox through
    // `getPresenter()`.
    /** Tells the screens that the toolbox changed. */
    fun refreshToolbox()

    // For ProjectManager: whether the toolbox shown covers the configurator.
    val fullscreen: Boolean get() = toolbox.isFullscreen

    // For ArStateController: shows [mode] as the toolbox and tells the screens.
    fun setMode(mode: ToolboxView.ToolboxMode) {
        // The mode is set before refreshToolbox, so the screens read the new value when they are
        // told.
        toolbox = mode
        refreshToolbox()
    }

    // For AddAccessoryTargets.kt, AddShadeTargets.kt and OpenInAppConfig.kt.
    /** Opens the configuration toolbox on the target of [request], with an animation when [animate]. */
    fun openConfigRequest(request: ConfigOpenRequest, animate: Boolean)

    // For CloseOnChangeAction.kt.
    /** Whether [configuration] is the furniture the toolbox works on. */
    fun isCurrentConfiguration(configuration: com.talrerel.quadenix.core.model.objects.runtime.Configuration): Boolean

    // For ChooserContentSelector.kt: a target picked in the in-app configurator.
    /**
     * Opens the configuration toolbox on [target] as on a configuration point: the shades or the
     * accessories of the part it is on, narrowed to its anchors or zone.
     */
    fun selectTarget(target: com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget<*>) {
        // mainInstance() supplies the one location that every field of the request below is read
        // from.
        val location = target.mainInstance().location()
        // The anchors narrow the toolbox, and this same list goes into the request unchanged.
        val anchors = location.targetsFor3D
        // The names list has one entry per anchor, each the target's name: three anchors give
        // three copies of name(). The last flag is true when any location target has a non-empty
        // suffix; a null target counts as having none.
        val info = ConfigOpenRequest.ConfigPointInfo(
            app.ui.selection.PoiClickHandler.AddMode.CONFIGURATION,
            location.parentId,
            anchors,
            anchors.map { target.name() },
            location.targets.any { !it?.suffix().isNullOrEmpty() },
        )
        // isForShades alone picks the shade type over the accessory type.
        val type = if (target.isForShades) {
            ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT_SHADES
        } else {
            ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT_ACCESSORIES
        }
        // The configuration's instance id is both the request's id and its only listed instance.
        val instanceId = target.configuration.instanceId()
        // The request is always opened with an animation here.
        openConfigRequest(ConfigOpenRequest(type, instanceId, listOf(instanceId), false, info, target), true)
    }
}
