// Stand-in for Play Core in-app updates, which need the Play Store app on a device: the listener
// of install states.
package com.google.android.play.core.install

import com.google.android.play.core.listener.StateUpdatedListener

/**
 * Receives the install states of an update.
 */
interface InstallStateUpdatedListener : StateUpdatedListener<InstallState>
