/*
 * Swaps one inflated panel view in and out of the container and remembers the item it shows in
 * shown. With that, show and hide report each change to the listener in pairs: a previous item is
 * always deselected before a new one is selected. Closing only fades the container, and the next
 * show replaces its content.
 */
package com.talrerel.quadenix.android.util.panels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.panels.items.PanelItem
import com.talrerel.quadenix.android.util.panels.items.PanelItemListener
import com.talrerel.quadenix.android.util.panels.items.PointOfInformationItem

/**
 * The configurator's side panel: shows one [PanelItem] at a time in [container]; tapping the
 * shown item deselects it and closes the panel.
 */
class Panels(private val container: ViewGroup) {
    var shown: PanelItem? = null
        private set

    /** Shows [item] in place of the one shown, and tells [listener] it is selected. */
    fun show(listener: PanelItemListener, item: PanelItem, mode: AnimationMode) {
        shown?.let { listener.onItemDeselected(it) }
        container.removeAllViews()
        // Every item is inflated with the point-of-information layout; only a
        // PointOfInformationItem gets its title and text filled in.
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_panel_point_of_information, container, false)
        if (item is PointOfInformationItem) {
            view.findViewById<TextView>(R.id.item_panel_title).text = item.point.name
            view.findViewById<TextView>(R.id.item_panel_text).text = item.point.description
        }
        // Tapping anywhere on the panel closes it with the same listener and animation mode it was
        // opened with.
        view.setOnClickListener { hide(listener, mode) }
        container.addView(view)
        // Set before onItemSelected, so the listener already finds the new item in shown.
        shown = item
        container.visibility = View.VISIBLE
        ViewAnimator(container, AnimationType.ALPHA_IN, null).setAnimMode(mode).start()
        listener.onItemSelected(item)
    }

    /** Closes the panel, telling [listener] its item is deselected. */
    fun hide(listener: PanelItemListener, mode: AnimationMode) {
        // A second hide, or a hide before any show, returns here without telling the listener
        // anything.
        val item = shown ?: return
        // Cleared before the listener is called, so a listener that shows another item starts from
        // an empty panel and is not told of a second deselection.
        shown = null
        ViewAnimator(container, AnimationType.ALPHA_OUT, null).setAnimMode(mode).start()
        listener.onItemDeselected(item)
    }
}
