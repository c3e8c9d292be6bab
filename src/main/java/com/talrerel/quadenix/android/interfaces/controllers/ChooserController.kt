/*
 * Contract of a configurator chooser's controller, shared by its frame, pages, navigation and
 * search panel. Views register through onItemChanged and leave through onItemRemoved, taking each
 * role they implement. They all read one state object, chooserData, also exposed as rootSearch,
 * shadeChooser and state. Many default methods only give each caller its own name: reload,
 * applySearch and refreshPrices all call showProgress, refreshSelection calls refresh,
 * clearAccessories calls clear, and onSearchAction calls loadSearchCount.
 */
package com.talrerel.quadenix.android.interfaces.controllers

import androidx.fragment.app.FragmentManager
import app.cart.SearchAdapter
import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserGroup
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserSelection
import app.events.listener.PartChooserListener as PartChooserItemListener
import app.search.panel.ShadeChooser
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import java.io.Serializable

/**
 * The controller of one chooser (accessories, shades or themes) of the 3D configurator: it loads
 * the items for what the chooser was opened on, applies the ones tapped, and drives the chooser's
 * pages ([PartChooserListener]), title ([app.search.panel.Searchable]) and menu
 * ([ChooserActionsListener]).
 */
interface ChooserController : ShadeChooser, PartChooserItemListener, SearchAdapter.SearchListener {

    /** The chooser's menu buttons. */
    enum class Action {
        BACK,
        SEARCH
    }

    /** What the chooser's view offers: search, and the shade's rotation and opacity controls. */
    class ChooserViewConfiguration : Serializable {
        /**
         * Serializable, so a configuration can travel in a Bundle; all four options start off.
         */
        var searchAvailable: Boolean = false
        var searchActive: Boolean = false
        var rotationEnabled: Boolean = false
        var opacityEnabled: Boolean = false
    }

    /** The chooser's state. */
    val chooserData: ShadeChooser.ShadeSearchState

    /**
     * Same object as chooserData, shadeChooser and state, so a change made through one name shows
     * through all of them.
     */
    override val rootSearch: ShadeChooser.ShadeSearchState
        get() = chooserData

    /** [chooserData], as the container names it. */
    val shadeChooser: ShadeChooser.ShadeSearchState
        get() = chooserData

    /** The categories to show: the search results of [category] while searching, else all. */
    fun getFilters(category: Long?, isToggleAll: Boolean): List<ChooserGroup>

    /**
     * Whether search is active; set through setSearchActive.
     */
    fun isShadeSearchActive(): Boolean

    /** The entries of the loaded group (one shades tab each). */
    val shadeItems: List<ChooserEntry>

    /** Loads the shades of the zone [itemId] (a shades tab's) when the loaded group is another zone's. */
    fun loadZone(itemId: Long) {}

    /** The selected items (the title and the item listeners follow them). */
    val partItems: List<PartChooserItem>

    /** What the chooser was opened on. */
    val selectedShade: ChooserSelection?

    /** Background colour resource of the chooser's pages. */
    var backgroundColorRes: Int

    /** Opens the chooser on [selection]: loads its group and items. */
    fun setSelectedShade(selection: ChooserSelection)

    /**
     * Sets the chooser's title; null is accepted.
     */
    fun setTitle(title: String?)

    /** Makes [item] the only listener of the chooser, in each of its roles. */
    fun setItems(item: Any?)

    fun setSearchActive(isActive: Boolean)

    /**
     * Null is accepted; setFavorite forwards its argument here unchanged.
     */
    fun setApplyToAll(applyToAll: Boolean?)

    /** [setApplyToAll], as the container's binder names it (the "apply everywhere" toggle). */
    fun setFavorite(applyToAll: Boolean?) = setApplyToAll(applyToAll)

    /** Reloads the items. */
    fun showProgress()

    /**
     * Updates the search panel's result count; onSearchAction calls it on each filter change.
     */
    fun loadSearchCount()

    fun refresh()

    fun cancelRefresh()

    fun saveSelection()

    /** Applies the selection one last time when the chooser closes. */
    fun clear()

    /** A category of a section was tapped: its page opens. */
    fun onSectionItemClicked(category: ChooserCategory, position: Int)

    /** Shows the chooser's navigation in [itemId] of [fm]. */
    fun showShadeChooser(itemId: Int, fm: FragmentManager, isActive: Boolean)

    /** Registers a view of the chooser in each role it implements (pages, title, menu). */
    fun onItemChanged(item: Any?)

    /** Unregisters a view from each role it held. */
    fun onItemRemoved(item: Any?)

    /** A view of the chooser goes away: its roles are dropped. */
    fun onItemSelected(item: Any?)

    // The call forms of the chooser's frame and pages.
    fun addListener(listener: Any) = onItemChanged(listener)

    /**
     * addListener and removeListener are the names the frame and pages use for onItemChanged and
     * onItemRemoved.
     */
    fun removeListener(listener: Any) = onItemRemoved(listener)

    /** [chooserData], as the pages name it. */
    val state: ShadeChooser.ShadeSearchState
        get() = chooserData

    /** Reloads the items: [showProgress]. */
    fun reload() = showProgress()

    /** Applies the selection one last time: [clear]. */
    fun clearAccessories() = clear()

    // The call forms of the chooser's navigation (ChooserNavigation_Base) and its search panel.
    /** A search filter changed: the panel's result count follows it. */
    override fun onSearchAction() = loadSearchCount()

    /** The search panel's filters are applied: the items reload with them. */
    fun applySearch() = showProgress()

    /** The selection changed outside the chooser: its pages show it again. */
    fun refreshSelection() = refresh()

    /** The prices changed: the items (and their prices) reload. */
    fun refreshPrices() = showProgress()

    /** The navigation's views are being made: the next refresh redraws them. */
    fun prepareViews() {
        // Only raises the flag on the shared state; nothing is redrawn until a refresh reads it.
        chooserData.refreshRequested = true
    }
}
