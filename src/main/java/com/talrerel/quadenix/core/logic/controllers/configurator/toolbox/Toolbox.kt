package com.talrerel.quadenix.core.logic.controllers.configurator.toolbox

import app.chooser.controller.ConfiguratorActions

/**
 * The configurator's toolbox, as the visualization screen asks about it: whether the current
 * content offers one at all.
 */
object Toolbox {

    /** Whether the screen shows a toolbox. */
    enum class Mode {
        TOOLBOX,
        NO_TOOLBOX;

        /**
         * Held in the companion so that callers write Mode.of(...); every VisibilityState other
         * than HIDDEN gives TOOLBOX.
         */
        companion object {
            /**
             * The mode of a toolbox [state]: a hidden toolbox button means no toolbox; a disabled
             * one still leaves the toolbox on screen.
             */
            fun of(state: ConfiguratorActions.VisibilityState): Mode =
                if (state == ConfiguratorActions.VisibilityState.HIDDEN) NO_TOOLBOX else TOOLBOX
        }
    }
}
