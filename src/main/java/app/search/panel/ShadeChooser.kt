/*
 * Holds what one chooser carries across its navigation pages, as a SearchPanel.SearchHolder whose
 * field search is always empty, since shades are searched through ShadeSearch instead. Assigning
 * the adapter also makes it the holder's itemsProvider, so the page stack and the holder's items
 * are one object. navigation, actions and shadeSearch are only aliases: pages and the container
 * read the same state under their own names. The remaining state covers the opening target, the
 * loaded and cached content, the search, the menu and title lines, and flags that order reloads
 * and refreshes.
 */
package app.search.panel

import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserGroup
import app.chooser.controller.PartChooser.ChooserSelection
import app.navigation.chooser.ChooserContent
import app.navigation.chooser.ChooserFactoryBase
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import java.io.Serializable
import java.math.BigDecimal

/**
 * A chooser (accessories, shades, themes) as its navigation fragments see it: the state it keeps
 * across its pages ([ShadeSearchState]) and its navigation.
 */
interface ShadeChooser {

    /** The chooser's state, shared by its pages. */
    val rootSearch: ShadeSearchState

    /** The search panel's switches. */
    class SearchFlags : Serializable {
        /** The chooser offers a search at all. */
        var enabled: Boolean = false

        /** The search panel is open. */
        var searchOpened: Boolean = false

        /** A search is applied to the items. */
        var searchEnabled: Boolean = false

        /** The search items were built once. */
        var initialized: Boolean = false

        /** The search changed since it was last applied. */
        var changed: Boolean = false
    }

    /**
     * The chooser searches its shades by tags and text ([ShadeSearch]), not by fields: its
     * screen's field search has none.
     */
    class NoFieldSearch : Search<Field<*>>(emptyList())

    /**
     * What one chooser holds between its pages: what it was opened for, the loaded categories and
     * search results, the navigation among its pages, and the states of its menu buttons and
     * search panel. As the state of its screen, its buttons are the menu's [ChooserController.Action]s.
     */
    class ShadeSearchState : SearchPanel.SearchHolder<ChooserContent, ChooserController.Action, NoFieldSearch>() {
        /**
         * Every chooser gets a search with no fields, so the holder's field-based search has
         * nothing to apply.
         */
        override fun createSearch(): NoFieldSearch = NoFieldSearch()

        /** The configuration the chooser was opened on, and what it was opened for. */
        var configuration: Configuration? = null
        /**
         * What the chooser was opened for, on the configuration above.
         */
        var selection: ChooserSelection? = null

        /** The navigation among the chooser's pages (ChooserContent items), once shown. */
        var adapter: ChooserFactoryBase? = null
            set(value) {
                // A null adapter leaves the previous itemsProvider in place; only a non-null value
                // replaces it.
                field = value
                // The screen's navigation is the chooser's.
                if (value != null) itemsProvider = value
            }

        /** [adapter], as the pages name it. */
        val navigation: ChooserFactoryBase?
            get() = adapter

        /** Id of the view the navigation's pages are put in. */
        var containerData: Int = 0

        /**
         * Created once and never replaced. isSearching needs both searchAvailable and searchActive
         * true here: available but inactive gives false.
         */
        val viewConfiguration = ChooserController.ChooserViewConfiguration()

        /** Visibility (raw state) and activation of the menu buttons (back, search). */
        val actions: SearchPanel.ButtonStates<ChooserController.Action>
            get() = buttonStates

        /** [actions], as the container reads them. */
        val shadeSearch: SearchPanel.ButtonStates<ChooserController.Action>
            get() = actions

        /** Title (the first selected part's name, when the title follows the selection). */
        var title: String? = null
        /**
         * The chooser-wide guidance line, which subtitle falls back to.
         */
        var guidance: String? = null
        /**
         * subtitle prefers this value. With guidance "Pick a colour" and this set to "Frame", the
         * line reads "Frame"; guidance shows only while this is null.
         */
        var guidanceSection: String? = null

        /** The line under the title: the section's guidance, else the chooser's. */
        val subtitle: String?
            get() = guidanceSection ?: guidance

        /** The text typed in the search, if any. */
        var searchText: String? = null

        /** The shade search applied to the items, and its rows in the search panel. */
        var searchShadesResult: ShadeSearch? = null
        /**
         * Starts empty; the initialized flag records when these rows were first built.
         */
        var searchItems: List<SearchItem> = emptyList()
        /**
         * One set of switches per state, never reassigned.
         */
        val flags = SearchFlags()

        /** Whether the search panel shows over the pages. */
        var visible: Boolean = false

        /** Whether the items are being reloaded: refreshes wait for it. */
        var isUpdating: Boolean = false

        /**
         * Starts true, so a fresh state counts as needing a load.
         */
        var needsReload: Boolean = true
        /**
         * Goes with isUpdating: a refresh asked for while items reload is noted here rather than
         * run at once.
         */
        var refreshRequested: Boolean = false

        /** Set when the chooser is opened on another selection, until its views are rebuilt. */
        var configurationChanged: Boolean = false

        /** Whether the items are filtered (by group or search), and whether they come sorted. */
        var filtered: Boolean = false
        /**
         * Independent of filtered: items can be sorted whether or not they are filtered.
         */
        var ordered: Boolean = false

        /** The loaded categories, and the search results by category id. */
        val categories: MutableList<ChooserGroup> = ArrayList()
        /**
         * A LinkedHashMap, so results iterate in the order their categories were put in.
         */
        val searchResults: MutableMap<Long, List<ChooserGroup>> = LinkedHashMap()

        /** The groups (sections) of the chooser, and the category each is filtered on. */
        var shadeFilters: List<ChooserGroup> = emptyList()
        /**
         * Keyed by the group objects themselves, so lookups depend on ChooserGroup's equality;
         * insertion order is kept.
         */
        val filtersByGroup: MutableMap<ChooserGroup, ChooserCategory> = LinkedHashMap()

        /** Items already loaded, by category id; and the parts edited, to save. */
        val cachedItems: MutableMap<Long, List<PartChooserItem>> = LinkedHashMap()
        /**
         * Collects edited parts in the order they were edited, until they are saved.
         */
        val itemsToSave: MutableList<PartChooserItem> = ArrayList()

        /** The surface (m²) the shade is to cover, when the target has one. */
        var surfaceToFill: BigDecimal? = null

        /** The "apply everywhere" toggle's choice; null when it is not offered. */
        var applyToAll: Boolean? = null

        /** The items of the shown sections that stand for parts to set up (Optionable), as loaded for the targets page. */
        var optionables: List<*>? = null

        /** A search is under way: the search is offered and turned on. */
        fun isSearching(): Boolean = viewConfiguration.searchAvailable && viewConfiguration.searchActive

        /** The page on top of the navigation, if any. */
        fun currentItem(): ChooserContent? = adapter?.top()
    }
}
