package com.talrerel.quadenix.android.interfaces.listeners

import app.ui.recycler.ItemAdapter
import app.ui.rows.Row

/**
 * What the settings list (SettingsAdapter) tells its fragment: a row clicked, and, once the list
 * has its rows, the section asked for is opened.
 */
interface SettingsCallbacks : ItemAdapter.DataListener {

    /** A row of the list was clicked (a licence to show, the site to open). */
    fun onItemClicked2(item: Row)

    /** Opens the section the screen was started for, if any. */
    fun applySectionMarker()

    // The section can only be scrolled to once its rows are listed.
    override fun onDataAvailable() = applySectionMarker()
}
