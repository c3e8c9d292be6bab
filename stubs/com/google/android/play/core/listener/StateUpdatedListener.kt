// Stand-in for Play Core, which needs the Play Store app on a device: the listener of state
// changes.
package com.google.android.play.core.listener

/**
 * Receives state changes.
 */
interface StateUpdatedListener<StateT> {
    fun onStateUpdate(state: StateT)
}
