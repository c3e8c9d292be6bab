/*
 * Two callbacks with no shared state or default bodies, so an implementer must handle both taps
 * and selections.
 */
package app.events.listener

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

/**
 * Hears the items of a part chooser list (PartChooserAdapter): an item was tapped, at its
 * position; a part item was selected, with its click count.
 */
interface PartChooserListener {
    fun onItemClicked(item: PartChooserItem, position: Int)
    fun onItemSelected(item: PartChooserItem, clickCount: Int)
}
