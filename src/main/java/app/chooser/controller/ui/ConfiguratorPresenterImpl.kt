/*
 * Keeps the configurator's UI state (toolbox mode, banner state, AR flag, point-of-information
 * panels, multiselection) and pushes each change to the host's configuration listeners. attachTo
 * sets the host and release drops it; while none is attached, the listener collection is empty, so
 * notifications reach no screen, and postState posts actions instead of running them. Toolbox
 * changes go through setToolbox, which resends the banner visibility and refreshes the views. The
 * 3D view's point streams come in through the onPoic and onPoii methods and resolvePoiiStatus.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ControllerHolder
import app.configurator.presenter.BannerRecapRefresh
import app.configurator.presenter.ConfigOpenRequest
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode
import app.listeners.ConfigurationListener
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.database.tables.PointOfInformationSubscription
import app.database.tables.PointOfInformationTable
import app.text.util.Pair2
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The configurator host's presenter: which toolbox, banner and points of interest its screens
 * show, and the UI state the host saves (multiselection, POI panels, toolbox). The screens are
 * the host's configuration listeners; work against the host runs now or is posted.
 */
class ConfiguratorPresenterImpl : ControllerHolder(), ConfiguratorPresenter {

    /**
     * Writes through setToolbox also notify the screens; a direct write, as ViewResetAction makes,
     * notifies no one until sendDialogVisibility or refreshToolbox is called.
     */
    override var toolbox: ToolboxMode = ToolboxMode.NO_TOOLBOX

    /**
     * HIDDEN hides the banner even when the toolbox is not fullscreen; see sendDialogVisibility.
     */
    override var toolboxState: ConfigurationListener.BannerState = ConfigurationListener.BannerState.ENABLED

    /** True while the configurator shows the AR view. */
    var arMode: Boolean = false

    /**
     * Gives arMode under the name the ConfiguratorPresenter interface reads.
     */
    override val isAR: Boolean
        get() = arMode

    /** The recap banner's state, as the status menu toggle reads it. */
    val statusMenuToggle: ConfigurationListener.BannerState
        get() = toolboxState

    /** Whether multiselection is on (saved as UI_MULTISELECTION_ENABLED). */
    var primaryActive: Boolean = false

    /** Whether the configuration point panel is open (saved as UI_POIC_ENABLED). */
    var pendingRefresh: Boolean = false

    /** Whether the in-app point of information panel shows (saved as UI_POII_ENABLED). */
    var displayVisible: Boolean = false

    /** Furniture whose photo album is shown; null when none. */
    var albumFurnitureId: Long? = null

    /** Point of information shown; null when none. */
    var poi: PointOfInformation? = null
        /**
         * Written only through setPoi, which also shows a non-null value on the screens.
         */
        private set

    /**
     * Read anew on each access, so screens registered after attach are reached; with no host or no
     * listener manager it gives an empty list and every notification is skipped.
     */
    private val listeners: Collection<ConfigurationListener>
        get() = controller?.listenerManager?.configurationListeners ?: emptyList()

    fun attachTo(host: ConfiguratorHost) {
        // The host becomes the controller that the listener lookup, isCurrentConfiguration and
        // resolvePoiiStatus read.
        controller = host
    }

    fun release() {
        // After release, the listener collection is empty and the point lookups give nothing until
        // the next attachTo.
        controller = null
    }

    /** Runs [action] with the host now when one is attached, else later on the main thread. */
    fun postState(action: (ConfiguratorHost) -> Unit) {
        // A null result from withHost is taken to mean no host, and the action is then posted
        // rather than dropped.
        if (withHost(action) == null) {
            post(action)
        }
    }

    override fun runWithController(action: (ConfiguratorHost) -> Unit) {
        // Unlike postState, the result of withHost is ignored, so nothing is posted when no host
        // is attached.
        withHost(action)
    }

    override fun postAction(action: (ConfiguratorHost) -> Unit) {
        // Always posts, even while a host is attached.
        post(action)
    }

    /**
     * A fullscreen toolbox covers the banner; the others leave it visible. The banner then shows
     * the state as it is now (its recap, title and price, which the price toggle may have hidden).
     */
    override fun sendDialogVisibility() {
        // Example: a fullscreen toolbox with an ENABLED banner gives false; a non-fullscreen
        // toolbox with ENABLED gives true; any toolbox with HIDDEN gives false.
        val bannerVisible = !toolbox.isFullscreen && toolboxState != ConfigurationListener.BannerState.HIDDEN
        listeners.forEach { it.setBannerVisible(bannerVisible) }
        // Goes through withHost, not postState, so the recap refresh is not posted for later.
        withHost(BannerRecapRefresh(this, false))
    }

    override fun refreshAlbum(host: ConfiguratorHost) {
        // Every screen refreshes its views before the photo galleries are refreshed.
        listeners.forEach { it.onRefreshView() }
        // The album tools read the selected furniture's photos again.
        app.search.panel.PhotoGallery.refreshAll()
    }

    /** Tells the screens the toolbox changed. */
    override fun refreshToolbox() {
        // Banner visibility goes first, then each screen redraws with the toolbox already set.
        sendDialogVisibility()
        listeners.forEach { it.onRefreshView() }
    }

    /**
     * The var toolbox already generates a JVM setter named setToolbox, so this method is given the
     * JVM name showToolbox to avoid a clashing signature; Kotlin callers still write setToolbox.
     */
    @JvmName("showToolbox")
    fun setToolbox(mode: ToolboxMode) {
        toolbox = mode
        refreshToolbox()
    }

    /** Opens [mode], or closes it when it is the toolbox shown. */
    fun toggleToolbox(mode: ToolboxMode) {
        // Example: with CONFIGURATION open, toggling CONFIGURATION gives NO_TOOLBOX; toggling any
        // other mode switches straight to that mode.
        setToolbox(if (toolbox == mode) ToolboxMode.NO_TOOLBOX else mode)
    }

    /**
     * Closes the toolbox on an empty click, unless it is one of [keep]; without [force] only a
     * toolbox that closes on internal empty clicks closes.
     */
    fun tryCloseToolbox(byUser: Boolean, force: Boolean, vararg keep: ToolboxMode) {
        // When nothing is open or the open toolbox is kept, there is no change and no refresh.
        if (toolbox == ToolboxMode.NO_TOOLBOX || toolbox in keep) {
            return
        }
        // Example: a user click closes any toolbox not in keep; an internal click without force
        // closes it only when closeOnInternalEmptyClic is set.
        if (force || byUser || toolbox.closeOnInternalEmptyClic) {
            setToolbox(ToolboxMode.NO_TOOLBOX)
        }
    }

    /** Opens the configuration toolbox on the target of [request]. */
    fun setConfigurationTarget(request: ConfigOpenRequest, animate: Boolean) {
        // Set directly rather than through setToolbox: the banner visibility is resent but
        // onRefreshView is not called, and each screen then gets showOptions with the request.
        toolbox = ToolboxMode.CONFIGURATION
        sendDialogVisibility()
        listeners.forEach { it.showOptions(request) }
    }

    /** Closes the configuration point panel. */
    fun closePoic(animate: Boolean) {
        // pendingRefresh is the panel's open flag; the check keeps an already closed panel from
        // sending onCloseDetails again.
        if (pendingRefresh) {
            pendingRefresh = false
            listeners.forEach { it.onCloseDetails() }
        }
    }

    /** Closes the in-app point of information panel. */
    fun closePoii(animate: Boolean) {
        updateInAppPoi(false, animate)
    }

    /** Shows or hides the in-app point of information panel. */
    fun updateInAppPoi(visible: Boolean, animate: Boolean) {
        displayVisible = visible
        if (visible) {
            // Showing the panel while no poi is set only sets the flag; no screen is told.
            poi?.let { shown -> listeners.forEach { it.showPointOfInformation(shown) } }
        } else {
            // Hiding tells every screen onClose, even when the panel was already hidden.
            listeners.forEach { it.onClose() }
        }
    }

    /** Sets the point of information shown; a non-null one goes to the screens at once. */
    fun setPoi(value: PointOfInformation?) {
        poi = value
        // A null value clears the field without telling the screens.
        value?.let { shown -> listeners.forEach { it.showPointOfInformation(shown) } }
    }

    // For ConfiguratorHost.kt: the 3D view's point of interest streams.

    /** A configuration point was tapped in the view: its panel opens on the point's configuration. */
    fun onPoicStatus(info: ConfigOpenRequest.ConfigPointInfo) {
        // Marks the panel open, so a later closePoic or onPoicEnabled(false) sends onCloseDetails.
        pendingRefresh = true
        // The tapped point's parent instance id is both the target and the single entry of the
        // target id list.
        val request = ConfigOpenRequest(
            ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT,
            info.parentInstanceId,
            listOf(info.parentInstanceId),
            false,
            info,
        )
        setConfigurationTarget(request, true)
    }

    /**
     * The points of information of a tapped info point: (configuration instance id, internal POI
     * name), looked up in the configuration's catalog off the main thread. An unknown
     * configuration gives none.
     */
    fun resolvePoiiStatus(click: Pair2<Long, String>): Observable<PointOfInformation> {
        // With no host or state, or no matching configuration, it gives an empty stream, which
        // completes without emitting anything.
        val configuration = controller?.projectState?.currentState?.findConfiguration(click.first)
            ?: return Observable.empty()
        // Needs ComponentAccess.instance to be set; the POIS cache is read as a
        // PointOfInformationTable.
        val table = ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.POIS) as PointOfInformationTable
        // BUFFER keeps every emitted point until the subscriber takes it; subscribeOn moves the
        // subscription, and with it the table lookup, to the computation scheduler.
        return Flowable.create(
            PointOfInformationSubscription(table, configuration.requireCatalog().id, click.second),
            BackpressureStrategy.BUFFER,
        ).toObservable().subscribeOn(Schedulers.computation())
    }

    /** A point of information was found for the tapped point: the in-app panel shows it. */
    fun onPoiiStatus(info: PointOfInformation) {
        // setPoi comes first so that updateInAppPoi finds the new point; in the reverse order, the
        // screens would be shown the previous point first.
        setPoi(info)
        updateInAppPoi(true, true)
    }

    /** The view stopped showing configuration points: an open panel closes. */
    fun onPoicEnabled(enabled: Boolean) {
        // An enabled value of true leaves an open panel as it is; the same holds for
        // onPoiiEnabled.
        if (!enabled) {
            closePoic(true)
        }
    }

    /** The view stopped showing info points: the in-app panel closes. */
    fun onPoiiEnabled(enabled: Boolean) {
        if (!enabled) {
            closePoii(true)
        }
    }

    // For ConfiguratorPresenter.openConfigRequest (the presenter's actions AddAccessoryTargets,
    // AddShadeTargets, OpenInAppConfig).
    override fun openConfigRequest(request: ConfigOpenRequest, animate: Boolean) =
        setConfigurationTarget(request, animate)

    // For ConfiguratorPresenter.isCurrentConfiguration (CloseOnChangeAction).
    /** Whether [configuration] is the host's single selected furniture, the one the toolbox works on. */
    override fun isCurrentConfiguration(configuration: com.talrerel.quadenix.core.model.objects.runtime.Configuration): Boolean =
        controller?.projectState?.currentState?.singleSelectedConfiguration?.instanceId() == configuration.instanceId()

    // For MultiSelectionLambda.kt and SelectionRefreshLambda.kt.
    /**
     * Turns multiselection on or off ([primaryActive]): the engine's selection follows, then the
     * screens' toolbox. [host] is the configurator the change comes from.
     */
    fun notifyModeChanged(host: ConfiguratorHost, enabled: Boolean) {
        // The order is: flag first, then the multiselection command through the shared
        // CommandService, then the toolbox and views refresh.
        primaryActive = enabled
        engine.commands.CommandService.instance.execute(
            app.editor.actions.MultiSelectionCommand(engine.commands.CommandService.instance.viewer).apply {
                this.enabled = enabled
            },
        )
        refreshToolbox()
    }

    // For ReloadAction, ReloadAction2 and ControllerReloadAction.
    /** The screens' loading indicator. */
    val loading = Loading()

    /** Shows or hides the loading indicator of every screen of the host. */
    inner class Loading {
        // Every screen gets the same flag; with no host attached, no screen is told.
        fun show() = listeners.forEach { it.setLoading(true) }
        fun hide() = listeners.forEach { it.setLoading(false) }
    }

    // For OpenInAppConfig.kt and ConfigurationFailureHandler.kt.
    /**
     * Shows ([enabled]) or hides the configuration points of the selected furniture; with
     * [notifyServer] the 3D view is told too (ConfigurationApplyLambda).
     */
    fun refreshPoi(enabled: Boolean, notifyServer: Boolean = true) {
        // Goes through postState, so the change is posted rather than lost when no host is
        // attached.
        postState(app.configurator.presenter.ConfigurationApplyLambda(this, enabled, notifyServer, null))
    }

    // For ApplyPendingSelection.kt.
    /** A toolbox to open once the host is attached, and whether with an animation; null when none. */
    var pendingToolbox: Pair<ToolboxMode?, Boolean?>? = null

    /** Opens [mode] on [host]'s screens (none when null). */
    fun applyToolboxState(host: ConfiguratorHost, mode: ToolboxMode?, animate: Boolean?) {
        // A null mode maps to NO_TOOLBOX, so any open toolbox closes and the screens refresh.
        setToolbox(mode ?: ToolboxMode.NO_TOOLBOX)
    }
}
