package com.talrerel.quadenix.android.interfaces.listeners

import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

/** Hears the list of configurable targets: a target was chosen or taken out, at its position in the list. */
interface ChooserListener {
    fun onConfigurableTargetSelected(configurableTarget: ConfigurableTarget<*>, index: Int)

    // For ConfigurableTargetAdapter.
    /**
     * A target's row was taken out of the list, at its position there. The list has already
     * dropped the row, so a listener that only shows the list (the targets page) has nothing to do.
     */
    fun onTargetRemoved(configurableTarget: ConfigurableTarget<*>, position: Int) {}
}
