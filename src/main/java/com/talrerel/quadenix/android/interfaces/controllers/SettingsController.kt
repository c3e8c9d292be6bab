/*
 * Contract between the settings list and its controller. refresh builds the rows, isReady tells
 * whether it has, and a single ItemListener is told of redraws and of sections to open.
 * setAccountType asks for a section to be opened, and clearAccount forgets it so that a later
 * refresh does not open it again.
 */
package com.talrerel.quadenix.android.interfaces.controllers

import app.ui.rows.Row

/**
 * The settings screen's controller, as SettingsFragment sees it: the rows to list, built by
 * [refresh], and a listener told when rows change or a section is to be shown.
 */
interface SettingsController {

    /** Told by the controller what changed in its rows (SettingsFragment). */
    interface ItemListener {
        /** Every row may have changed (a reset, an update): all are bound again. */
        fun onDone()

        /** [item] changed its value: its line is bound again. */
        fun onItemClicked(item: Row?)

        /** Scrolls the list to [target] and gives the focus to [toFocus] (a section opened). */
        fun onItemsSwapped(target: Row, toFocus: Row)
    }

    /** How the list is shown: in its own activity, or as a panel over the 3D view. */
    enum class Mode {
        NORMAL,
        COMMENT
    }

    /** A section of the settings that a caller asks to open (its first field focused). */
    enum class SettingsSectionMarker {
        /**
         * The only section marker defined.
         */
        ECOLIX_ACCOUNT
    }

    /** The rows, in the order they are listed; empty before [refresh]. */
    val items: List<Row>

    /** Whether [refresh] built the rows. */
    val isReady: Boolean

    val mode: Mode

    /** (Re)builds the rows from the stored settings. */
    fun refresh()

    /**
     * Holds one listener at a time; null is accepted.
     */
    fun setListener(listener: ItemListener?)

    /** Opens [marker]'s section: the listener scrolls to it and focuses its first field. */
    fun setAccountType(marker: SettingsSectionMarker)

    /** Forgets the section opened last, so that it is not opened again on the next refresh. */
    fun clearAccount()
}
