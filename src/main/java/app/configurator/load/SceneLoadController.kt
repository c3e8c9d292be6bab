/*
 * Keeps one loading flag for the configurator and drives the engine's render mode. load3d raises
 * the flag and, when an initialised engine is in another render mode, sends a SwitchModeCommand
 * whose success is posted to the main thread. complete and cancel both lower the flag and show the
 * overlay again. Changes to the flag reach the host's configuration and placed-item listeners, and
 * on3dModeLoaded tells the host whether this engine instance is getting its first setup.
 */
package app.configurator.load

import android.os.Handler
import android.os.Looper
import app.chooser.controller.ConfiguratorHost
import app.editor.actions.SwitchModeCommand
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import engine.commands.CommandService

/**
 * The configurator's loading of a state and of a 3D mode: the screens show it from [start] or
 * [load3d] to [complete] or [cancel]; a 3D mode is loaded by putting the engine in its render
 * mode; the end of the loading brings back the overlay hidden while the state was applied.
 */
class SceneLoadController(private val host: ConfiguratorHost) {

    /** True from [start] or [load3d] until [complete] or [cancel]. */
    var isLoading: Boolean = false
        private set

    /** The 3D mode last loaded; null before the first. */
    var mode: Mode3d? = null
        private set

    // The engine the host last gave its full viewer setup to; a new 3D view gets it again.
    private var setUpEngine: CommandService? = null

    /** Starts loading a state shown in [mode]; [onLoaded] runs once the mode is loaded. */
    fun start(mode: Mode3d, onLoaded: () -> Unit) {
        load3d(mode, onLoaded)
    }

    /**
     * Puts the engine in the render mode of [mode]; [onLoaded], if any, runs on the main thread
     * once it is in it. Without a running 3D view there is nothing to wait for.
     */
    fun load3d(mode: Mode3d, onLoaded: (() -> Unit)?) {
        // The mode and the flag are set before the early return, so a skipped switch still counts
        // as loading until complete or cancel.
        this.mode = mode
        setLoading(true)
        val service = CommandService.instance
        val renderMode = ProjectLoader.toRenderMode(mode)
        if (service == null || !service.initialised || service.viewer.renderModeHolder.mode == renderMode) {
            // On this path onLoaded runs at once on the caller's thread rather than being posted,
            // unlike the command path below.
            onLoaded?.invoke()
            return
        }
        val command = SwitchModeCommand(service.viewer)
        command.mode = renderMode
        if (onLoaded != null) {
            // The command runs on the render thread; the configurator goes on on the main one.
            command.onSuccess = {
                mainHandler.post(onLoaded)
                Unit
            }
        }
        service.execute(command)
    }

    /**
     * The 3D mode is loaded: the host sets up the 3D view for it, with the full viewer setup the
     * first time a 3D view shows it.
     */
    fun on3dModeLoaded() {
        val service = CommandService.instance
        // Identity check: a first call with engine A gives true, a repeat with A gives false, and
        // a later engine B gives true again; with no engine the result is false and the last
        // engine is kept.
        val firstOnEngine = service != null && service !== setUpEngine
        if (service != null) {
            setUpEngine = service
        }
        host.on3DDisplayed(firstOnEngine)
    }

    /** The load is done: the screens stop showing it and show their overlay again. */
    fun complete() {
        finish()
    }

    /** The load failed or was dropped: it ends as [complete] does, with nothing more shown. */
    fun cancel() {
        finish()
    }

    private fun finish() {
        setLoading(false)
        // The overlay is shown again even when no load was running, because finish does not check
        // isLoading.
        host.overlay.setBackgroundVisible(true)
        host.overlay.setControlsVisible(true)
    }

    // The page screens' showLoading and hideLoading go in pairs, so only a change is told.
    private fun setLoading(loading: Boolean) {
        // Example: calling load3d twice and then complete tells the listeners once to show loading
        // and once to hide it.
        if (isLoading == loading) return
        isLoading = loading
        for (listener in host.listenerManager.configurationListeners) {
            listener.setLoading(loading)
        }
        for (listener in host.listenerManager.placedItems) {
            if (loading) listener.showLoading() else listener.hideLoading()
        }
    }

    private companion object {
        /**
         * One handler on the main looper, shared by all controllers, that runs the posted
         * onLoaded.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
