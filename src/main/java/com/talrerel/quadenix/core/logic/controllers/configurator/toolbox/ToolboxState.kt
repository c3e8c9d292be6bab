/*
 * Pairs a reported button visibility with the toolbox mode derived from it.
 */
package com.talrerel.quadenix.core.logic.controllers.configurator.toolbox

import app.chooser.controller.ConfiguratorActions

/**
 * What the toolbox shows after a change: its [mode] and the [visibility] of its button, as the
 * configurator reports them.
 */
class ToolboxState(val visibility: ConfiguratorActions.VisibilityState) {
    /**
     * Recomputed from visibility on each read, so mode and visibility always agree.
     */
    val mode: Toolbox.Mode get() = Toolbox.Mode.of(visibility)
}
