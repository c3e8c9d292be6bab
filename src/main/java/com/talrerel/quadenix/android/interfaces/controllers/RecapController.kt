package com.talrerel.quadenix.android.interfaces.controllers

import androidx.fragment.app.FragmentManager
import app.listeners.ActionListener
import com.talrerel.quadenix.core.logic.state.ProjectState
import java.io.File

/**
 * The controller of a project's recap before it goes to the cart, a send or an export (the
 * activity's RECAP_CART / RECAP_SEND screens): it is set up once ([init]), shows its [panel], and
 * takes the project to finalize ([send]) and the recap files written for it ([onFileReady]).
 */
interface RecapController {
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
        fun isShown(): Boolean

        fun show(fragmentManager: FragmentManager, containerId: Int)
    }
}
