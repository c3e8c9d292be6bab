/*
 * Holds a recap's state between the ProjectState passed to send and the ProgressView subviews that
 * render it. send rebuilds the selection flags and picks a display mode, and selectConfiguration,
 * showSenderForm and close switch between single and list modes. Each change reaches the views
 * through notifyViews. onFileReady then adds the checked configurations to the cart or mails the
 * file.
 */
package app.cart.recap

import androidx.fragment.app.FragmentManager
import app.analytics2.AppController
import app.cart.controller.BaseController
import app.lib.core.shared.logic.tasks.Subscriptions
import app.listeners.ActionListener
import app.search.panel.ProgressView
import app.search.panel.ScreenHost
import app.search.panel.SenderView
import app.search.views.RecapItemView
import app.support.EmailSender
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import com.talrerel.quadenix.android.interfaces.controllers.RecapController
import com.talrerel.quadenix.android.interfaces.controllers.RecapController.DisplayMode
import com.talrerel.quadenix.core.logic.state.ProjectState
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import java.io.File

/**
 * The recap screen of the configurator (RECAP_CART, RECAP_ONLY, RECAP_PROJECT, RECAP_SEND): holds the project sent to it
 * ([send]), its configurations with their selection and the one shown alone, drives the recap's
 * fragments (ToolRecap and its list and item views) and, once the finalization's recap file is
 * written, adds the selection to the cart or sends the file by mail.
 */
class RecapScreen(destination: ScreenHost.Destination) : BaseController(destination), RecapController, SenderView {

    /**
     * Set only by init; nothing here resets it, not even release.
     */
    private var initialized = false
    /**
     * Null until send; isLoading and project both read it, and project throws while it is null.
     */
    private var state: ProjectState? = null
    /**
     * Insertion ordered, so checked configurations reach the cart in the order send listed them;
     * the keys are only configurations with furniture.
     */
    private val selection = LinkedHashMap<Configuration, Boolean>()
    private val subViews = LinkedHashSet<ProgressView>()
    private val subscriptions = Subscriptions()
    private val recapPanel = Panel()

    override var displayMode: DisplayMode = DisplayMode.EMPTY
        private set

    override var senderForm: SenderFormResult? = null

    override var layoutMode = app.configurator.presenter.ToolboxView.ToolboxMode.NO_TOOLBOX

    override var configuration: Configuration? = null
        private set

    override val project: Project
        get() = state?.project ?: throw IllegalStateException("$destination: no project sent to the recap")

    /** Loading until a project is sent. */
    override val isLoading: Boolean
        get() = state == null

    override val configurationSelection: Map<Configuration, Boolean>
        get() = selection

    override fun isInitialized(): Boolean = initialized

    override fun init() {
        initialized = true
    }

    override fun panel(): RecapController.Panel = recapPanel

    override fun send(state: ProjectState) {
        this.state = state
        selection.clear()
        // The user's selection, or the whole project when nothing is selected; all counted.
        val configurations = state.selectedConfigurations().ifEmpty { state.project.basicConfigurations() }
        // Configurations without furniture are dropped and every kept one starts checked: three
        // configurations with one empty give two true entries.
        configurations.filter { it.hasFurniture() }.forEach { selection[it] = true }
        // The configuration shown alone wins over the list, but one without furniture becomes
        // null.
        configuration = state.selectedConfiguration()?.takeIf { it.hasFurniture() }
        // Example: no single configuration and an empty selection give EMPTY; two kept
        // configurations and no single one give LIST.
        displayMode = when {
            configuration != null -> DisplayMode.SINGLE
            selection.isEmpty() -> DisplayMode.EMPTY
            else -> DisplayMode.LIST
        }
        notifyViews()
    }

    /**
     * Every action but ADD_TO_CART sends mail, and only the mail branch uses the file.
     */
    override fun onFileReady(file: File, source: ActionListener.Action) {
        val activity = getContext()
        when (source) {
            // The cart recap: each selected configuration goes to the cart as configured (a copy,
            // the configurator keeps its own).
            ActionListener.Action.ADD_TO_CART -> selectedConfigurations().forEach {
                // Each insertion is registered with subscriptions, which release clears.
                AppController.getDataStore().addToCart(subscriptions, activity, activity, it.copy())
            }
            // The send recap: the recap file goes by mail, to the address the sender form holds, if any.
            else -> EmailSender.composeEmail(
                activity,
                email = senderForm?.stringValueOf(SenderFormField.EMAIL),
                attachments = listOf(file),
            )
        }
    }

    /**
     * Leaves the single view for the list, or for EMPTY when send kept nothing, as the tail of
     * send does.
     */
    override fun showSenderForm() {
        configuration = null
        displayMode = if (selection.isEmpty()) DisplayMode.EMPTY else DisplayMode.LIST
        notifyViews()
    }

    override fun setSubView(view: ProgressView) {
        subViews.add(view)
    }

    override fun removeSubView(view: ProgressView) {
        subViews.remove(view)
    }


    /**
     * Accepts any configuration, even one outside the selection or one without furniture.
     */
    override fun selectConfiguration(configuration: Configuration) {
        this.configuration = configuration
        displayMode = DisplayMode.SINGLE_FROM_LIST
        notifyViews()
    }

    override fun setConfigurationSelected(configuration: Configuration, selected: Boolean) {
        // Unknown configurations are ignored, so the selection never gains keys beyond those send
        // put in.
        if (selection.containsKey(configuration)) {
            selection[configuration] = selected
            // The total counts the selected configurations only.
            subViews.toList().forEach { it.showError() }
        }
    }

    /**
     * Going back from a single view opened from the list returns to the list; in any other mode
     * only RecapItemView subviews are told the recap changed.
     */
    override fun close() {
        if (displayMode == DisplayMode.SINGLE_FROM_LIST) {
            showSenderForm()
        } else {
            subViews.filterIsInstance<RecapItemView>().forEach { it.onRecapChanged() }
        }
    }

    /**
     * Only views and subscriptions are cleared; state, selection and initialized are kept.
     */
    override fun release() {
        subscriptions.clear()
        subViews.clear()
    }

    private fun selectedConfigurations(): List<Configuration> = selection.filterValues { it }.keys.toList()

    /** The views reload (hideProgress refreshes the recap's whole view). */
    private fun notifyViews() {
        // Iterates a copy, so a view that removes itself while reloading does not break the loop.
        subViews.toList().forEach { it.hideProgress() }
    }

    /** The recap's fragment, shown once in the given container. */
    private inner class Panel : RecapController.Panel {
        private val tag = uniqueTag("panel")

        override fun isShown(): Boolean =
            baseActivity?.supportFragmentManager?.findFragmentByTag(tag)?.isAdded == true

        override fun show(fragmentManager: FragmentManager, containerId: Int) {
            // Adding only when no fragment has the tag keeps repeated show calls from stacking
            // copies; isShown looks in the activity's manager, not in the one passed here.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                fragmentManager.beginTransaction().replace(containerId, ToolRecap.newInstance(destination), tag).commit()
            }
        }
    }

    companion object {
        /** Makes the recap screens of the configurator's activity (cart, recap only, project, send). */
        @JvmStatic
        fun register() {
            // All four destinations share this class; each factory builds a fresh screen for the
            // destination it is given.
            for (destination in listOf(ScreenHost.Destination.RECAP_CART, ScreenHost.Destination.RECAP_ONLY,
                ScreenHost.Destination.RECAP_PROJECT, ScreenHost.Destination.RECAP_SEND)) {
                ScreenHost.factories[destination] = { RecapScreen(it) }
            }
        }
    }
}
