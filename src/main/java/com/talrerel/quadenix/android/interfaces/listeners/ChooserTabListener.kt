/*
 * Gets the tapped tab's content, whose kind tells which page to open.
 */
package com.talrerel.quadenix.android.interfaces.listeners

import com.talrerel.quadenix.android.models.tabs.TabItemContent

/** Hears the tabs of the part chooser: a tab was tapped. */
interface ChooserTabListener {
    fun onTabSelected(content: TabItemContent)
}
