/*
 * Contract of the recap step before a project is carted, sent or exported. It is set up once
 * through isInitialized and init and shows its Panel in a screen container. send starts it on a
 * project, and onFileReady receives the written recap files. The recap's main view registers with
 * setSubView and reads displayMode, the configurations and the sender form from here.
 */
package com.talrerel.quadenix.android.interfaces.controllers

import androidx.fragment.app.FragmentManager
import app.listeners.ActionListener
import com.talrerel.quadenix.core.logic.state.ProjectState
import app.search.panel.ProgressView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import java.io.File

/**
 * The controller of a project's recap before it goes to the cart, a send or an export (the
 * activity's RECAP_CART / RECAP_SEND screens): it is set up once ([init]), shows its [panel], and
 * takes the project to finalize ([send]) and the recap files written for it ([onFileReady]).
 */
interface RecapController {
    /**
     * Lets callers skip init when the controller is already set up.
     */
    fun isInitialized(): Boolean

    fun init()

    /** The recap's panel, shown in a toolbox container of the screen. */
    fun panel(): Panel

    /** Starts the recap of [state] (its lines, prices and the finalization's form). */
    fun send(state: ProjectState)

    /** The recap [file] of the finalization asked by [source] is written. */
    fun onFileReady(file: File, source: ActionListener.Action)

    /** The recap's panel: a fragment shown in a container of the screen. */
    interface Panel {
        // Whether the panel fragment is currently displayed.
        fun isShown(): Boolean

        // Puts the panel fragment into the container containerId through fragmentManager.
        fun show(fragmentManager: FragmentManager, containerId: Int)
    }

    // For ToolRecap (w9tools): what the recap's main view reads and asks of its controller.
    /** How the recap shows: a list of the configurations, one of them, or nothing. */
    val displayMode: DisplayMode

    /** The configurator's toolbox mode the recap was opened in (cart, direct send, recap only). */
    var layoutMode: app.configurator.presenter.ToolboxView.ToolboxMode

    /** The sender form filled for the recap (null: none, or cleared before a new one). */
    var senderForm: SenderFormResult?

    /** Whether the recap's project is loaded (its lines and prices can be read). */
    val isLoading: Boolean

    /** The configuration whose recap is shown alone, if any. */
    val configuration: Configuration?

    /** The recapped configurations, each with whether it is selected. */
    val configurationSelection: Map<Configuration, Boolean>

    /** Back from one configuration's recap to the list (and its sender form). */
    fun showSenderForm()

    /** Registers the recap's main view, told of the recap's loading and changes. */
    fun setSubView(view: ProgressView)

    /** Unregisters the recap's main view. */
    fun removeSubView(view: ProgressView)

    /** The recap's display modes: the back button shows on one configuration opened from the list. */
    enum class DisplayMode(private val content: Boolean, private val list: Boolean, private val back: Boolean) {
        // The flags are content, list and back, in that order: SINGLE_FROM_LIST has content and a
        // back button but no list, while EMPTY has none of the three.
        EMPTY(false, false, false),
        LIST(true, true, false),
        SINGLE(true, false, false),
        SINGLE_FROM_LIST(true, false, true);

        // The three getters only expose the constructor flags.
        fun hasContent(): Boolean = content

        fun displayList(): Boolean = list

        fun displayBackButton(): Boolean = back
    }
}
