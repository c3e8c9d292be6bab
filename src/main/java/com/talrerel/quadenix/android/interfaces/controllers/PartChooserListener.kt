package com.talrerel.quadenix.android.interfaces.controllers

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

/**
 * A page of the part chooser as its chooser controller drives it: the controller tells it when
 * items load, when the selection or the configuration changes, and when the selection is saved.
 * The pages implement the [PartChooser] side; the controller's calls are routed to it.
 */
interface PartChooserListener : PartChooser {

    /** Items are being loaded: the page shows its loader. */
    fun onLoading() = showLoading()

    /** The selected items of the chooser changed. */
    fun onSelectionChanged(items: List<PartChooserItem>) = setParts(items)

    /** The selection was saved into the configuration. */
    fun onSelectionSaved() = refresh()

    /** The chooser was opened on another configuration: what the page showed is stale. */
    fun onConfigurationChanged() = showEmpty()
}
