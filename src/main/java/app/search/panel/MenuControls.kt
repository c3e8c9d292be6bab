/*
 * Maps the chooser controllers' listener callbacks onto the frame's own refresh methods. A change
 * to the actions redraws the menu buttons, and a typed or cleared search rebuilds the title.
 */
package app.search.panel

import app.chooser.controller.PartChooser.ChooserConfiguration
import com.talrerel.quadenix.android.interfaces.controllers.ChooserActionsListener

/**
 * The part chooser's frame (tabs, title, menu buttons) as its chooser controllers drive it: the
 * configuration to show tabs for, the menu buttons' states, the title with the search, and the
 * guidance line. It hears the controllers in their actions' and title's roles.
 */
interface MenuControls : ChooserActionsListener, Searchable {

    /** Whether the frame still waits for a target to be chosen before showing choosers. */
    fun isSearching(): Boolean

    /** Rebuilds the tabs for [configuration]. */
    fun setSortMode(configuration: ChooserConfiguration)

    /** Shows the menu buttons (back, search) as the current tab's controller sets them. */
    fun showMenu()

    /** Shows or hides the guidance line under the title, as the current tab's controller has one. */
    fun hideMenu()

    /** Sets the title from the current tab's controller: its search, title and category. */
    fun clearSearch()

    // The frame has no back navigation of its own: back goes through its tabs' navigations.
    override fun hasBackNavigation(): Boolean = false

    override fun onActionsChanged() = showMenu()

    /**
     * The query argument is dropped: clearSearch rebuilds the whole title from the current tab's
     * controller, which already holds the search.
     */
    override fun onQueryChanged(query: String) = clearSearch()

    /**
     * A cleared search takes the same path as a changed one, so both end in one title rebuild.
     */
    override fun onSearchCleared() = clearSearch()
}
