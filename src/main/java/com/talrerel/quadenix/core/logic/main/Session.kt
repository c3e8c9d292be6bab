/*
 * Lets a screen follow the configurator. register adds a view to MainLogic's shared set, which
 * ViewBridge and Finalizer read, and to the host's listeners. It also makes sure ViewBridge itself
 * listens. To undo register, unregister must get the same object. The inner classes are thin
 * wrappers, created on each call over the same host, and they keep no state of their own.
 */
package com.talrerel.quadenix.core.logic.main

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.logic.controllers.configurator.toolbox.Toolbox
import com.talrerel.quadenix.core.logic.state.VisualizationState
import com.talrerel.quadenix.core.logic.views.HelpView
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * The configurator session as a screen sees it: its [configurator], its [state], the views
 * that follow it ([register]), and its time [tracker].
 */
class Session(val host: ConfiguratorHost) {

    /**
     * A new wrapper on each call; all its state lives in the host or in MainLogic.
     */
    fun configurator(): ConfiguratorLogic = ConfiguratorLogic(host)

    /**
     * Reads the host's project store state at call time.
     */
    fun state(): VisualizationState = VisualizationState(host.getProjectStoreState())

    /**
     * Makes [view] follow the session: the configurator reports to it through every listener
     * interface it implements.
     */
    fun register(view: Any) {
        // Because views are kept in a set, registering the same view twice leaves a single entry
        // there.
        MainLogic.views.add(view)
        host.addListener(view)
        // The configurator's own listener calls reach the screen views through the bridge,
        // registered again after the configurator's unbind dropped its listeners.
        if (ViewBridge !in host.listenerManager.configurationListeners) {
            // ViewBridge is added only when it is missing from the configuration listeners, so
            // repeated registrations do not add it again.
            host.addListener(ViewBridge)
        }
    }

    fun unregister(view: Any) {
        MainLogic.views.remove(view)
        // Drops the view from every listener list of the host; ViewBridge stays registered.
        host.listenerManager.removeFromAll(view)
    }

    fun tracker(): Tracker = Tracker(host)

    /** Whether a capture (photo, mask, lines) is being edited. */
    fun isEditing(): Boolean = when (host.getProjectStoreState().mode3d) {
        // Any other mode, plain viewing included, counts as not editing.
        Mode3d.ERASER, Mode3d.LINE_EDITOR, Mode3d.MASK_EDITOR, Mode3d.VERTICALITY, Mode3d.WHITEPAGE_EDITOR -> true
        else -> false
    }

    /** Times the session from its start, for the configurator's analytics. */
    class Tracker(private val host: ConfiguratorHost) {
        /**
         * Delegates to the host; the tracker keeps no timing state of its own.
         */
        fun start() = host.markStartTime()
    }

    /** The configurator's selection, toolbox, help steps and busy state. */
    class ConfiguratorLogic(private val host: ConfiguratorHost) {

        /** Shows the next step-by-step help step on the registered help views. */
        fun nextHelpStep() {
            // The step lives in MainLogic and is bumped before the views are told, so views
            // notified afterwards can see the new value.
            MainLogic.helpStep++
            MainLogic.views.filterIsInstance<HelpView>().forEach { it.updateTutorial() }
        }

        /**
         * Uses the same mapping as Toolbox.Mode.of: only a hidden button means no toolbox.
         */
        fun toolboxMode(): Toolbox.Mode = Toolbox.Mode.of(host.getToolboxVisibility())

        /** Selects nothing when [configuration] is null (the only selection a screen makes). */
        fun select(configuration: com.talrerel.quadenix.core.model.objects.runtime.Configuration?) {
            // A non-null configuration leaves the selection as it is.
            if (configuration == null) host.clearSelection()
        }

        /** Busy while the configurator is locked (loading or applying a change). */
        fun isBusy(): Boolean = host.isLocked()
    }
}
