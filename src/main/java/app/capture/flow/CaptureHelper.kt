/*
 * Manages the inherited controller slot: attach stores the host there and dispose calls clear, so
 * between dispose and the next attach the helper has no host to work for.
 */
package app.capture.flow

import app.chooser.controller.ControllerHolder

/**
 * The captures' eraser helper: works for the host the captures are attached to (the eraser mode
 * handler runs on it) and is let go with them.
 */
class CaptureHelper : ControllerHolder() {

    /** Lets the helper go when the captures are detached: it drops its host. */
    fun dispose() {
        clear()
    }

    // For EraserModeHandler2.
    /** Works for [host] from now on: the captures' host while it is in eraser mode. */
    fun attach(host: app.chooser.controller.ConfiguratorHost) {
        controller = host
    }
}
