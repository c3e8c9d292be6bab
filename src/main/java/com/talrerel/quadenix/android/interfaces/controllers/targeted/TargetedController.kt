/*
 * Remembers the configurable target chosen last and turns that choice into a configurator open
 * request, which it hands to the interface store's toolbox. A shade zone and an accessory location
 * build different requests from the same target. reset clears only the remembered target and does
 * not touch what the toolbox opened.
 */
package com.talrerel.quadenix.android.interfaces.controllers.targeted

import app.analytics2.AppController
import app.configurator.presenter.ConfigOpenRequest
import app.ui.selection.PoiClickHandler.AddMode
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

/**
 * The target the in-app configurator works on: the targets page (ChooserConfigurableTargets)
 * selects one, and the configuration toolbox then opens its choosers on it, as a tap on its
 * configuration point would.
 */
class TargetedController {

    /** The target selected last, until [reset]. */
    var selected: ConfigurableTarget<*>? = null
        /**
         * Only select and reset write it, so readers always see the target last passed to select,
         * or null after reset.
         */
        private set

    /**
     * Opens the choosers on [target]: the shades of the modifiable it lies on for a shade zone,
     * the accessories of the location for an accessory location.
     */
    fun select(target: ConfigurableTarget<*>) {
        // Set before the request is built, so selected already names the new target while the
        // toolbox opens on it.
        selected = target
        val location = target.mainInstance().location()
        // The configuration's instance id is used twice: as the request's own id and as the single
        // entry of its id list.
        val configurationId = target.configuration.instanceId()
        // A zone opens the shades of its modifiable (a point without targets); a location is a
        // point on its anchors, each named after the target, as the preloader pairs them.
        val anchors = if (target.isForShades) emptyList() else location.targets.mapNotNull { it?.targetForCompatibility() }
        // anchors.map gives one target name per anchor, so the names list always has the same
        // length as anchors, even after mapNotNull dropped entries.
        val request = ConfigOpenRequest(
            if (target.isForShades) ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT_SHADES
            else ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT_ACCESSORIES,
            configurationId,
            listOf(configurationId),
            false,
            ConfigOpenRequest.ConfigPointInfo(AddMode.CONFIGURATION, location.parentId, anchors, anchors.map { target.name() }, false),
            target,
        )
        AppController.getInterfaceStore().toolbox().openConfigRequest(request, true)
    }

    /** Forgets the selected target. */
    fun reset() {
        selected = null
    }
}
