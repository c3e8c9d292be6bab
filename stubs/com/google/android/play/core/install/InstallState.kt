// Stand-in for Play Core in-app updates, which need the Play Store app on a device: the state of
// an update install (never reported here, as no update is available).
package com.google.android.play.core.install

/**
 * A state reported while an update is downloaded and installed.
 */
abstract class InstallState {
    abstract fun installStatus(): Int
}
