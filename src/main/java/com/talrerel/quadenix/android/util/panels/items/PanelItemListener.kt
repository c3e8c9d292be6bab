/*
 * Callback pair through which Panels reports the item its panel shows.
 */
package com.talrerel.quadenix.android.util.panels.items

/**
 * Told when the item a panel shows is selected or deselected.
 */
interface PanelItemListener {
    fun onItemSelected(item: PanelItem)

    fun onItemDeselected(item: PanelItem)
}
