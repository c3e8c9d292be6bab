package com.talrerel.quadenix.android.interfaces.listeners

import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

/** Hears the list of configurable targets: a target was chosen or taken out, at its position in the list. */
interface ChooserListener {
    fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>, index: Int)

    // For ConfigurableTargetAdapter.
    /** A target's row was taken out of the list, at its position there. */
    fun onTargetRemoved(configurableTarget: ConfigurableTarget<*>, position: Int)
}
