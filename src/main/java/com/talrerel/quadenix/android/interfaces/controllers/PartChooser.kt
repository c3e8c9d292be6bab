/*
 * Display contract of a part chooser page; PartChooserListener's defaults route the controller's
 * events to these methods, so a page needs to implement only these.
 */
package com.talrerel.quadenix.android.interfaces.controllers

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

/**
 * What a page of the part chooser shows: nothing, its loader, the selected parts; and its
 * refresh (from the loaded items) and reload (from the controller).
 */
interface PartChooser {
    fun showEmpty()
    fun showLoading()
    fun hideLoading()
    fun setParts(items: List<PartChooserItem>)
    fun refresh()
    fun reload()
}
