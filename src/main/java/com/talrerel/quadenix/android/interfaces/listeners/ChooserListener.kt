/*
 * Implemented by whoever reacts to a pick; index is the chosen target's position in the list
 * shown.
 */
package com.talrerel.quadenix.android.interfaces.listeners

import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

/** Hears the list of configurable targets: a target was chosen, at its position in the list. */
interface ChooserListener {
    fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>, index: Int)
}
