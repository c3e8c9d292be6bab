/*
 * Gives configurator helpers a nullable host reference and two ways to use it: at once, or later
 * on the main looper. Work posted through post or scheduleNext looks up the host only when it
 * runs. A helper detached by reset or clear in the meantime therefore skips the action.
 */
package app.chooser.controller

import android.os.Handler
import android.os.Looper

/**
 * Base of the configurator's helpers (captures, dialogs, model, chooser, scripts): holds the
 * [ConfiguratorHost] they are attached to, null while detached, and runs work against it.
 */
abstract class ControllerHolder {

    /** The host this helper works for; set on bind, cleared on unbind. */
    var controller: ConfiguratorHost? = null

    /** Runs [action] with the attached host right away; returns null when none is attached. */
    fun <R> withHost(action: (ConfiguratorHost) -> R): R? = controller?.let(action)

    /**
     * Runs [action] later on the main thread, with the host attached at that time; dropped when
     * the helper was detached meanwhile.
     */
    fun post(action: (ConfiguratorHost) -> Unit) {
        // withHost runs inside the posted block rather than before posting, so the host is read at
        // run time.
        mainHandler.post { withHost(action) }
    }

    // For DialogManager: brings the helper back to its first state, detached from the host.
    open fun reset() {
        controller = null
    }

    private companion object {
        /**
         * One handler on the main looper is shared by every helper.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }

    // For ConfiguratorModel.kt.
    /** Drops what the helper holds for its host and detaches it; helpers with state extend it. */
    open fun clear() {
        controller = null
    }
    // For ScriptController.
    /** Runs [action] with the host once the current step is done: [post]. */
    fun scheduleNext(action: (ConfiguratorHost) -> Unit) = post(action)
}
