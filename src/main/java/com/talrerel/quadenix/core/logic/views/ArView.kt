/*
 * Implemented by screens; ViewBridge calls updateArMode on both 3D mode changes and AR view
 * updates.
 */
package com.talrerel.quadenix.core.logic.views

/**
 * A screen that shows the configurator's AR mode.
 */
interface ArView {
    fun setArEnabled(enabled: Boolean)
    fun onArStarted()
    fun onArStopped()
    /** The AR mode changed: the screen updates its AR buttons. */
    fun updateArMode()
}
