/*
 * Drives one part chooser tab (accessories, shades or themes, or the tabless targets chooser),
 * sitting between the shared chooser state in AppController's interface store and the pages and
 * views that show it. A selection arrives through setSelectedShade, which resets selectedCategory
 * and sets needsReload. loadItems then resolves the selection's group, loads its items as an
 * RxJava Single in a helper job, keeps the result in chooserData and resets every registered view
 * on the main thread. Views register through onItemChanged or setItems into Listeners, in up to
 * three roles. chooserData holds the flags this class coordinates through, and most item members
 * dereference selectedCategory with !!, so they need a group resolved first.
 */
package app.cart.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import app.analytics2.AppController
import app.settings.AppSettings.FlagKey as FeatureFlag
import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.partChooserState
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserGroup
import app.chooser.controller.PartChooser.ChooserResult
import app.chooser.controller.PartChooser.ChooserSelection
import app.chooser.controller.PartChooser.ChooserTab
import app.chooser.controller.PartChooser.ChooserSelection.TargetKind as SelectionType
import app.crash.report.CrashReporter
import app.crash.report.ReportType
import app.data.db.DataLayer
import app.navigation.chooser.ChooserAccessoriesFactory as AccessoryContainer
import app.navigation.chooser.ConfigurableTargetsFactory as BasePartContainer
import app.navigation.chooser.ChooserContent as ContainerIndexFunction
import app.navigation.chooser.ShadesFactory as ShadeContainer
import app.navigation.chooser.ThemesFactory as ThemeContainer
import com.google.android.gms.internal.measurement.zzds
import com.google.common.collect.Sets
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.cart.controller.BaseController
import com.talrerel.quadenix.android.interfaces.controllers.ChooserActionsListener
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController.Action
import app.search.panel.ShadeChooser.ShadeSearchState as ChooserData
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController.ChooserViewConfiguration
import com.talrerel.quadenix.android.interfaces.controllers.PartChooserListener
import app.navigation.NavigationFragmentFactory
import app.search.panel.MenuControls
import app.search.panel.ScreenHost
import app.search.panel.Searchable
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Structure
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import java.sql.SQLDataException
import java.util.Locale
import java.util.Objects

/**
 * The chooser controller is the middleware for the part choosing process :
 * configuration -> surface -> guidance -> category -> item selection.
 *
 */
class ChooserControllerImpl(contentId: ScreenHost.Destination) : BaseNavigation<ContainerIndexFunction, Action>(contentId), ChooserController {

    /**
     * Hash of the last selection seen by setSelectedShade. A selection whose hash differs clears
     * the cached categories and items; an equal hash keeps them. Because it starts at 0, a first
     * selection that hashes to 0 counts as unchanged.
     */
    var lastHashCode: Int = 0
    /**
     * Cleared by clear and set by showShadeChooser. applyAccessory reads it only for selections
     * that are not new.
     */
    var isActive: Boolean = true

    /**
     * The group whose items are loaded. It is null until loadItems resolves one, and
     * setSelectedShade sets it back to null. Members that use selectedCategory!! throw a
     * NullPointerException while it is null.
     */
    var selectedCategory: ChooserGroup? = null

    /**
     * Colour resource id, read and written through backgroundColorRes.
     */
    var backgroundColor: Int = R.color.background_darker

    /**
     * Turned off by showShadeChooser: the chooser then shows inside another screen, whose title,
     * search and actions it leaves alone.
     */
    var navigationHelpAction: Boolean = true
    /**
     * Both flags are read from resources in showShadeChooser. applyAccessory uses
     * openShadeChooserOnClick for new selections, and this one together with isActive for the
     * others.
     */
    var useShadeChooserByDefault: Boolean = false
    var openShadeChooserOnClick: Boolean = false

    /**
     * Filled by onItemChanged and setItems, emptied role by role in onItemRemoved.
     */
    val listeners = Listeners()

    /**
     * Derived once from the destination (the chooser navigations' keys). CHOOSER_TARGETS, the
     * base-part (targets) chooser, maps to null, and every member that
     * needs a tab throws IllegalArgumentException for it; only showContainer handles null. Any
     * other destination makes construction throw.
     */
    val chooserType: ChooserTab? = when (contentId) {
        ScreenHost.Destination.CHOOSER_ACCESSORIES -> ChooserTab.ACCESSORIES
        ScreenHost.Destination.CHOOSER_SHADES -> ChooserTab.SHADES
        ScreenHost.Destination.CHOOSER_THEMES -> ChooserTab.THEMES
        ScreenHost.Destination.CHOOSER_TARGETS -> null
        else -> throw IllegalArgumentException("Unsupported instance key : ${contentId.name}")
    }

    /**
     * Only the accessories tab is handled: the item is removed from the shared chooser state.
     * Shades, themes and the targets chooser throw.
     */
    override fun onItemSelected(item: PartChooserItem, clickCount: Int) {
        when (chooserType) {
            ChooserTab.ACCESSORIES -> AppController.getInterfaceStore()
                .partChooserState
                .removeItem(item)
            else -> throw IllegalArgumentException(
                "Unsupported chooser type : ${chooserType?.name}"
            )
        }
    }

    /**
     * Toggles the clicked item. If it is not selected, it is selected into selectedCategory with
     * the current applyToAll value, and the fresh selection is applied as a new one. If it is
     * selected, it is deselected and the old list is applied with remove_3d set to true. A null
     * selectedCategory throws.
     */
    override fun onItemClicked(item: PartChooserItem, position: Int) {
        when (chooserType) {
            ChooserTab.ACCESSORIES, ChooserTab.SHADES, ChooserTab.THEMES -> {
                // Captured before the state changes, so the deselect branch passes the list as it
                // was, still holding the clicked item.
                val selectedItems = currentItems
                val contains = selectedItems.contains(item)
                if (!contains) {
                    AppController.getInterfaceStore()
                        .partChooserState
                        .select(item, selectedCategory!!, chooserData.applyToAll)
                    // Reading partItems also refreshes the chooser title and calls
                    // onSelectionChanged on each item listener.
                    val newItems = partItems
                    if (newItems.isNotEmpty()) {
                        applyAccessory(newItems, false, true)
                    }
                } else {
                    AppController.getInterfaceStore()
                        .partChooserState
                        .deselect(item)
                    // contains is true on this branch, so this always removes rather than adds the
                    // 3D part.
                    applyAccessory(selectedItems, contains, true)
                }
            }
            else -> throw IllegalArgumentException(
                "Unsupported chooser type : ${chooserType?.name}"
            )
        }
    }

    /**
     * Search results are used only when toggling all while a search with results is running.
     * Example: with searchResults {5: [a, b]}, category 5 gives [a, b], category 7 gives an empty
     * list, and null gives the first value the map yields. In every other case the categories list
     * itself is returned.
     */
    override fun getFilters(category: Long?, isToggleAll: Boolean): List<ChooserGroup> {
        var set: List<ChooserGroup> = if (isToggleAll &&
            chooserData.isSearching() &&
            chooserData.searchResults.isNotEmpty()
        ) {
            if (category == null) {
                chooserData.searchResults.values.firstOrNull() ?: emptyList()
            } else {
                if (chooserData.searchResults.containsKey(category)) {
                    chooserData.searchResults[category]!!
                } else {
                    emptyList()
                }
            }
        } else {
            chooserData.categories
        }
        return set
    }

    /**
     * Picks the tab's load for selectedCategory. includeBaseParts only reaches the shades load,
     * together with the surface to fill. The targets chooser throws, and a null selectedCategory
     * throws.
     */
    fun getCurrentItemsRequest(includeBaseParts: Boolean): Single<ChooserResult> {
        return when (chooserType ?: throw IllegalArgumentException(
            "Unsupported chooser type : ${chooserType?.name}"
        )) {
            ChooserTab.ACCESSORIES -> AppController.getInterfaceStore()
                .partChooserState
                .loadAccessories(selectedCategory!!)
            ChooserTab.SHADES -> AppController.getInterfaceStore()
                .partChooserState
                .loadShades(selectedCategory!!, chooserData.surfaceToFill, includeBaseParts)
            ChooserTab.THEMES -> AppController.getInterfaceStore()
                .partChooserState
                .loadThemes(selectedCategory!!)
        }
    }

    /**
     * Items currently selected in the shared state, matched against the loaded categories. The
     * themes branch is the only one that doesn't read selectedCategory.
     */
    val currentItems: List<PartChooserItem>
        get() = when (chooserType ?: throw IllegalArgumentException(
            "Unsupported chooser type : ${chooserType?.name}"
        )) {
            ChooserTab.ACCESSORIES -> AppController.getInterfaceStore()
                .partChooserState
                .selectedAccessories(selectedCategory!!, chooserData.categories)
            ChooserTab.SHADES -> AppController.getInterfaceStore()
                .partChooserState
                .selectedShades(selectedCategory!!, chooserData.categories)
            ChooserTab.THEMES -> AppController.getInterfaceStore()
                .partChooserState
                .selectedThemes(chooserData.categories)
        }

    /**
     * Does nothing in embedded mode. Otherwise the title is the search string followed by the
     * count in parentheses, formatted for the default locale; for example, a count of 12 ends in "
     * (12)". A null count gives the search string alone.
     */
    fun updateSearchTitle(searchResults: Long?) {
        if (!navigationHelpAction) return

        val title = if (searchResults != null) {
            String.format(
                Locale.getDefault(),
                "%s (%d)",
                zzds.c0(this, R.string.search),
                searchResults
            )
        } else {
            zzds.c0(this, R.string.search)
        }

        val titleListener = listeners.titleListener
        titleListener?.setSearchTitle(title)
    }

    /**
     * True only while a search runs and the page on top shows search results.
     */
    override fun isShadeSearchActive(): Boolean {
        return chooserData.isSearching() && isShowingSearchResults
    }

    /**
     * While configurationChanged is set, the current page is ignored, so this is false. It also
     * needs searchAvailable, which loadItems sets when it resolves a group.
     */
    val isShowingSearchResults: Boolean
        get() {
            val current = if (!chooserData.configurationChanged) {
                chooserData.adapter?.currentItem()
            } else {
                null
            }
            return chooserData.viewConfiguration.searchAvailable &&
                current != null &&
                current.displayMode.displaysSearchResults
        }

    /**
     * Entries of the selected group's configuration, or an empty list before a group resolves.
     */
    override val shadeItems: List<ChooserEntry>
        get() = selectedCategory?.configuration?.items ?: emptyList()

    // A zone's load holds its own shades only (PartChooser.loadShades), so another zone's tab loads its own.
    override fun loadZone(itemId: Long) {
        // No group yet: nothing to switch.
        val group = selectedCategory ?: return
        // An id that matches no entry of the group is ignored.
        val entry = group.configuration.items.firstOrNull { it.itemId == itemId } ?: return
        // Choosing the zone already shown triggers no reload.
        if (entry == group.entry) return
        // Same configuration, a new entry and a fresh category, so the next load targets the
        // chosen zone.
        selectedCategory = ChooserGroup(group.configuration, entry, ChooserCategory())
        // Must be set first: loadItems returns without loading while needsReload is false.
        chooserData.needsReload = true
        loadItems()
    }

    /**
     * A getter with side effects: each read recomputes currentItems, updates the chooser title,
     * and calls onSelectionChanged on each item listener with the list. Without a group, it
     * returns an empty list and does none of that.
     */
    override val partItems: List<PartChooserItem>
        get() {
            val data = if (selectedCategory != null) {
                val data = this.currentItems
                // Update title:
                val chooser = chooserData
                val context = activity
                // The !! is reached only with a group selected. Resource flags decide title
                // selection for accessories and shades; themes never use it.
                val titleSelectionEnabled = when (chooserType!!) {
                    ChooserTab.ACCESSORIES -> context.resources.getBoolean(R.bool.enable_accessory_chooser_title_selection)
                    ChooserTab.SHADES -> context.resources.getBoolean(R.bool.enable_shade_chooser_title_selection)
                    ChooserTab.THEMES -> false
                }
                // The title takes the first selected part's name with categories. It is cleared
                // when the list is empty or title selection is off. shouldUpdateTitle is false
                // only when nothing was set and nothing was cleared.
                val shouldUpdateTitle = if (titleSelectionEnabled) {
                    if (!data.isEmpty()) {
                        chooser.title = data[0].part().nameWithCategories()
                        true
                    } else if (chooser.title != null) {
                        chooser.title = null
                        true
                    } else {
                        false
                    }
                } else {
                    if (chooser.title != null) {
                        chooser.title = null
                        true
                    } else {
                        false
                    }
                }
                // runOnUiThread keeps the title view update on the main thread whichever thread
                // reads this property. In embedded mode, the title is left alone.
                if (shouldUpdateTitle && navigationHelpAction) {
                    activity.runOnUiThread {
                        setTitleUi()
                    }
                }

                for (listener in listeners.itemListeners) {
                    listener.onSelectionChanged(data)
                }
                data
            } else {
                emptyList<PartChooserItem>()
            }

            return data
        }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////
    override fun clear() {
        // Reading partItems notifies listeners, and its first accessory is then applied as not
        // new. isActive is cleared only afterwards, so the apply still sees true and
        // moveToGroupCenterOnSelection equals useShadeChooserByDefault.
        val selectedItems = partItems
        if (selectedItems.isNotEmpty()) {
            applyAccessory(selectedItems, false, false)
        }
        // Flag as inactive:
        isActive = false
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////////////////////////////
    fun resetViews() {
        // Resets the title, refreshes every item listener, then posts setTitleUi. That call may
        // replace the reset title with the subtitle.
        val titleListener = listeners.titleListener
        titleListener?.reset()
        for (listener in listeners.itemListeners) {
            listener.refresh()
        }
        activity.runOnUiThread {
            this.setTitleUi()
        }
    }

    /**
     * One object can fill several roles. The search and title slots keep only the latest object;
     * the item listeners form a set, so registering twice has no extra effect.
     */
    override fun onItemChanged(item: Any?) {
        val viewListeners = listeners
        if (item is ChooserActionsListener) {
            viewListeners.searchListener = item
        }
        if (item is Searchable) {
            viewListeners.titleListener = item
        }
        if (item is PartChooserListener) {
            viewListeners.itemListeners.add(item)
        }
        super.onItemChanged(item)
    }

    /**
     * A slot is cleared only if it holds this exact object, so removing one view keeps another
     * view's roles.
     */
    override fun onItemRemoved(item: Any?) {
        if (Objects.equals(listeners.searchListener, item)) {
            listeners.searchListener = null
        }
        if (Objects.equals(listeners.titleListener, item)) {
            listeners.titleListener = null
        }
        listeners.itemListeners.remove(item)
        // Calls the base class's onItemSelected rather than this class's override, which would
        // route straight back here.
        super.onItemSelected(item)
    }

    /**
     * Cast of the base class's controller to the state type that createController returns.
     */
    override val chooserData: ChooserData
        get() = controller as ChooserData

    override fun createController(): ChooserData {
        return ChooserData()
    }

    /**
     * Only the accessories tab acts, and only on the first item, and only when its part type is
     * accessory. For a new selection, the move flag is openShadeChooserOnClick; otherwise it is
     * isActive && useShadeChooserByDefault. Example: clear with isActive true and
     * useShadeChooserByDefault true passes true.
     */
    fun applyAccessory(
        items: List<PartChooserItem>,
        remove_3d: Boolean, isNewSelection: Boolean
    ) {
        when (chooserType ?: throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")) {
            ChooserTab.THEMES -> {}
            ChooserTab.SHADES -> {}
            ChooserTab.ACCESSORIES -> {
                val item = if (!items.isEmpty()) items.get(0) else null

                if (item != null && item.part().partType() == ModelType.accessory) {
                    val one = AppController.getInterfaceStore()
                    val accessory = item.part() as Accessory

                    val moveToGroupCenterOnSelection =
                        if (isNewSelection) openShadeChooserOnClick else (isActive && useShadeChooserByDefault)

                    one.addAccessory(
                        accessory, remove_3d,
                        moveToGroupCenterOnSelection
                    )
                }
            }
        }
    }

    /**
     * After the base update, this points the shade search result at the top page's section and
     * category. It reloads when that page shows search results during a search but no results are
     * kept for its category. Example: focus 42 with no key 42 in searchResults reloads.
     */
    override fun onNavigationUpdated(newNavigation: ArrayList<ContainerIndexFunction>) {
        super.onNavigationUpdated(newNavigation)
        // Re update items if needed:
        val current = chooserData.adapter?.currentItem()
        if (current != null) {

            val focusCategory: Long?
            var focusSection: Long = 0L

            // Only a page that resolves to a category gives a focus. A missing sectionId becomes
            // section 0.
            val category = current.resolveCategory(chooserData)
            if (category != null) {
                focusSection = current.sectionId ?: 0L
                focusCategory = current.getItemId()
            } else {
                focusCategory = null
            }

            if (focusCategory != null) {
                val shade = chooserData.searchShadesResult
                shade?.setSectionAndCategory(focusSection, focusCategory!!)
            }

            // With no focus category, the containsKey test is skipped, so any search-results page
            // reloads.
            if (current.displayMode.displaysSearchResults &&
                chooserData.isSearching() &&
                !(focusCategory != null && chooserData.searchResults.containsKey(focusCategory!!))
            ) {
                chooserData.needsReload = true
                loadItems()
            }
        }
    }

    /**
     * Skipped in embedded mode. Back is enabled when search is not active and either the actions
     * listener reports back navigation or the adapter is not reported at root; a null adapter
     * counts as not at root. Example: no listener, adapter at root and search off gives false.
     */
    override fun updateButtons(item: NavigationFragmentFactory.NavigationItem) {
        if (navigationHelpAction) {
            val current = chooserData
            val chooserActions = current.actions
            val searchEnabled = current.viewConfiguration.searchActive

            val actionsListener = listeners.searchListener
            val backEnabled =
                !(!(actionsListener != null && actionsListener.hasBackNavigation()) &&
                        current.adapter?.isAtRoot() == true) &&
                    !searchEnabled

            // Back action:
            chooserActions.setRawState(
                Action.BACK,
                backEnabled
            )
            // Search action:
            chooserActions.setRawState(
                Action.SEARCH,
                isShowingSearchResults
            )
            // Search is shown while results are displayed, and marked active while a search runs.
            // The actions listener is then told to redraw.
            chooserActions.setActive(
                Action.SEARCH,
                chooserData.isSearching()
            )

            val searchListener = listeners.searchListener
            searchListener?.onActionsChanged()
        }
    }

    /**
     * Ignored in embedded mode. It marks a refresh as requested, then reloads if a reload is
     * pending, or else only resets the views.
     */
    override fun refresh() {
        if (!navigationHelpAction) return
        chooserData.refreshRequested = true
        if (chooserData.needsReload) {
            loadItems()
        } else {
            resetViews()
        }
    }

    /**
     * Saves only when there are items to save, and throws if DataLayer has no instance. Listeners
     * hear onSelectionSaved even when nothing was saved.
     */
    override fun saveSelection() {
        if (!chooserData.itemsToSave.isEmpty()) {
            DataLayer.instance!!
                .parts()
                .save(chooserData.itemsToSave)
        }
        for (listener in listeners.itemListeners) {
            listener.onSelectionSaved()
        }
    }

    /**
     * If the selection's configuration is not in the current project, nothing changes and nothing
     * loads. Otherwise the selection replaces the old one, search results are dropped, and
     * selectedCategory is cleared so loadItems resolves the group again. Per-selection caches are
     * reset only when the hash differs.
     */
    override fun setSelectedShade(selection: ChooserSelection) {
        val chooser = chooserData
        val configuration = AppController.getInterfaceStore()
            .getProjectStoreState().currentState
            .findConfiguration(selection.configurationId)
        if (configuration != null) {
            chooser.configuration = configuration
            chooserData.selection = selection
            chooserData.needsReload = true
            chooserData.searchResults.clear()

            // Reset on edits:
            selectedCategory = null
            // Two selections with equal hashes count as the same configuration and keep the loaded
            // categories and items.
            val hashCode = selection.hashCode()
            val configChanged = lastHashCode != hashCode
            if (configChanged) {
                lastHashCode = hashCode
            }

            if (configChanged) {
                chooserData.categories.clear()
                chooserData.cachedItems.clear()
                // Makes isShowingSearchResults ignore the current page until the flag is cleared.
                chooserData.configurationChanged = true
                for (listener in listeners.itemListeners) {
                    listener.onConfigurationChanged()
                }

                // selectedItem must be an Accessory for ACCESSORY and a Structure for STRUCTURE,
                // or the cast throws. Only the shades tab enables opacity and rotation, each only
                // when its style is ACTIVABLE. Themes also clear the surface. Other target kinds
                // keep the previous surface and toggles.
                when (selection.targetType) {
                    SelectionType.ACCESSORY -> {
                        val accessory = selection.selectedItem as Accessory
                        when (chooserType ?: throw IllegalArgumentException(
                            "Unsupported chooser type : ${chooserType?.name}"
                        )) {
                            ChooserTab.ACCESSORIES -> {
                                chooserData.surfaceToFill = accessory.surface()
                                chooserData.viewConfiguration.opacityEnabled = false
                                chooserData.viewConfiguration.rotationEnabled = false
                            }
                            ChooserTab.SHADES -> {
                                chooserData.surfaceToFill = accessory.surface()
                                chooserData.viewConfiguration.opacityEnabled = accessory.shadeOpacityStyle() === ShadeOpacityStyle.ACTIVABLE
                                chooserData.viewConfiguration.rotationEnabled = accessory.shadeRotationStyle() === ShadeRotationStyle.ACTIVABLE
                            }
                            ChooserTab.THEMES -> {
                                chooserData.surfaceToFill = null
                                chooserData.viewConfiguration.opacityEnabled = false
                                chooserData.viewConfiguration.rotationEnabled = false
                            }
                        }
                    }
                    SelectionType.STRUCTURE -> {
                        val structure = selection.selectedItem as Structure
                        when (chooserType ?: throw IllegalArgumentException(
                            "Unsupported chooser type : ${chooserType?.name}"
                        )) {
                            ChooserTab.ACCESSORIES -> {
                                chooserData.surfaceToFill = structure.surface()
                                chooserData.viewConfiguration.opacityEnabled = false
                                chooserData.viewConfiguration.rotationEnabled = false
                            }
                            ChooserTab.SHADES -> {
                                chooserData.surfaceToFill = structure.surface()
                                chooserData.viewConfiguration.opacityEnabled = structure.shadeOpacityStyle() === ShadeOpacityStyle.ACTIVABLE
                                chooserData.viewConfiguration.rotationEnabled = structure.shadeRotationStyle() === ShadeRotationStyle.ACTIVABLE
                            }
                            ChooserTab.THEMES -> {
                                chooserData.surfaceToFill = null
                                chooserData.viewConfiguration.opacityEnabled = false
                                chooserData.viewConfiguration.rotationEnabled = false
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Runs for every found configuration, changed or not, since needsReload was set above.
            loadItems()
        }
    }

    /**
     * Stores the title as the guidance section, which setTitleUi shows as the subtitle. Ignored in
     * embedded mode.
     */
    override fun setTitle(title: String?) {
        if (!navigationHelpAction) return

        chooserData.guidanceSection = title
        if (navigationHelpAction) {
            activity.runOnUiThread {
                setTitleUi()
            }
        }
    }

    /**
     * Drops every registered view and any pending refresh request, then registers this one item in
     * whichever roles it implements.
     */
    override fun setItems(item: Any?) {
        listeners.searchListener = null
        listeners.titleListener = null
        listeners.itemListeners.clear()
        chooserData.refreshRequested = false
        onItemChanged(item)
    }

    /**
     * Acts only on a change. Turning search on fetches the result count, and the title is redrawn
     * on the calling thread.
     */
    override fun setSearchActive(isActive: Boolean) {
        if (chooserData.viewConfiguration.searchActive != isActive) {
            chooserData.viewConfiguration.searchActive = isActive
            if (isActive) {
                loadSearchCount()
            }
            setTitleUi()
        }
    }

    override val selectedShade: ChooserSelection?
        get() = chooserData.selection

    /**
     * Forces a reload even when the data is current.
     */
    override fun showProgress() {
        chooserData.needsReload = true
        loadItems()
    }

    /**
     * With the HIDE_THEME_WITHOUT_PRICE flag on, the title shows no count and nothing is queried.
     * Otherwise the count runs as the SEARCH_COUNT job. Accessories always count 0, so the title
     * ends in " (0)". A failed count leaves the title without a number.
     */
    override fun loadSearchCount() {
        if (AppController.getAppImplementation()
                .isEnabled(FeatureFlag.HIDE_THEME_WITHOUT_PRICE)
        ) {
            updateSearchTitle(null)
        } else {
            helper.execute(
                ChooserJob.SEARCH_COUNT
            ) {
                val solo: Single<Long> = when (chooserType ?: throw IllegalArgumentException(
                    "Unsupported chooser type : ${chooserType?.name}"
                )) {
                    ChooserTab.ACCESSORIES -> Single.just(0L)
                    // Shades and themes need a selected group, or the !! throws inside the job.
                    ChooserTab.SHADES -> AppController.getInterfaceStore()
                        .partChooserState
                        .countShades(selectedCategory!!)
                    ChooserTab.THEMES -> AppController.getInterfaceStore()
                        .partChooserState
                        .countThemes(selectedCategory!!)
                }
                solo
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { count: Long -> updateSearchTitle(count) },
                        { updateSearchTitle(null) })
            }
        }
    }

    override var backgroundColorRes: Int
        get() = backgroundColor
        set(value) {
            backgroundColor = value
        }

    /**
     * May be null. Passed as is into the selection made by onItemClicked.
     */
    override fun setApplyToAll(applyToAll: Boolean?) {
        chooserData.applyToAll = applyToAll
    }

    override fun cancelRefresh() {
        chooserData.refreshRequested = false
    }

    /**
     * Ignored in embedded mode. Opens the page for the clicked category. Its index is its parent's
     * position in categories, and -1 when the parent is not there.
     */
    override fun onSectionItemClicked(category: ChooserCategory, position: Int) {
        if (!navigationHelpAction) return

        val adapter = chooserData.adapter
        if (adapter != null) {
            val index = chooserData.categories
                .indexOf(category.parent)
                .toLong()
            adapter.open(ContainerIndexFunction(index, category))
        }
    }

    /**
     * Builds the page container for the tab, and it replaces any previous adapter. All four
     * containers share containerData, this controller and the destination. This is the only member
     * that accepts the targets chooser.
     */
    override fun showContainer() {
        when (chooserType) {
            null -> chooserData.adapter =
                BasePartContainer(
                    chooserData.containerData,
                    this,
                    this,
                    destination
                )
            ChooserTab.ACCESSORIES -> chooserData.adapter =
                AccessoryContainer(
                    chooserData.containerData,
                    this,
                    this,
                    destination
                )
            ChooserTab.SHADES -> chooserData.adapter =
                ShadeContainer(
                    chooserData.containerData,
                    this,
                    this,
                    destination
                )
            ChooserTab.THEMES -> chooserData.adapter =
                ThemeContainer(
                    chooserData.containerData,
                    this,
                    this,
                    destination
                )
        }
    }

    // For ChooserNavigation_Base, whose page is being made once the chooser shows it: once made,
    // the page starts on the items loaded already, as the end of a load starts it. The targets
    // chooser (no tab) loads nothing: its page starts on its default item, the targets.
    override fun prepareViews() {
        super.prepareViews()
        // Posted to the main looper so it runs after the current pass. Views are reset here only
        // when no load is pending, because a load resets them when it ends, or for the targets
        // chooser, which never loads.
        Handler(Looper.getMainLooper()).post { if (!chooserData.needsReload || chooserType == null) resetViews() }
    }

    /**
     * Switches to embedded mode. Nothing in this class turns navigationHelpAction back on. The two
     * behaviour flags are read from resources before the search opens in NORMAL mode.
     */
    override fun showShadeChooser(
        itemId: Int, fm: FragmentManager, isActive: Boolean) {
        navigationHelpAction = false

        this.isActive = isActive
        this.useShadeChooserByDefault = getBoolean(R.bool.use_shade_chooser_as_default)
        this.openShadeChooserOnClick = getBoolean(R.bool.open_shade_chooser_on_first_click)

        openSearch(itemId, BaseFragment.OpeningMode.NORMAL, fm)
    }

    /**
     * Writes each nullable field only when it is set, under keys built by key(). The view
     * configuration is always written, which restoreState2 relies on.
     */
    override fun saveState2(outState: Bundle) {
        // Allocated but never used
        ArrayList<Any>()
        val chooser = chooserData
        // Current selection:
        if (chooser.configuration != null) {
            outState.putLong(
                key("ChooserController_CONFIGURATION_KEY"),
                chooser.configuration!!.instanceId()
            )
        }
        if (chooser.surfaceToFill != null) {
            outState.putSerializable(
                key("ChooserController_SURFACE_TO_FILL_KEY"),
                chooser.surfaceToFill
            )
        }
        if (chooser.guidance != null) {
            outState.putSerializable(
                key("ChooserController_GUIDANCE_KEY"),
                chooser.guidance
            )
        }
        if (chooser.guidanceSection != null) {
            outState.putSerializable(
                key("ChooserController_GUIDANCE_SECTION_KEY"),
                chooser.guidanceSection
            )
        }
        outState.putSerializable(
            key("ChooserController_VIEW_CONFIGURATION_KEY"),
            chooser.viewConfiguration
        )
    }

    /**
     * Expects a bundle from saveState2. A missing view configuration makes the cast to a non-null
     * type throw.
     */
    override fun restoreState2(savedInstanceState: Bundle) {
        // Current selection:
        chooserData.configuration = null
        // A missing key reads as -1. That id is still looked up, and configuration stays null if
        // nothing matches.
        val configId = savedInstanceState.getLong(
            key("ChooserController_CONFIGURATION_KEY"),
            -1
        )
        try {
            val configuration = AppController.getInterfaceStore()
                .getProjectStoreState().currentState
                .findConfiguration(configId)
            if (configuration != null) {
                chooserData.configuration = configuration
            }
        } catch (e: SQLDataException) {
            // A database error is reported silently, and the configuration stays null.
            CrashReporter(
                ReportType.SILENT,
                e
            ).config.report()
        }

        chooserData.surfaceToFill = savedInstanceState
            .getSerializable(key("ChooserController_SURFACE_TO_FILL_KEY")) as BigDecimal?
        chooserData.guidance = savedInstanceState
            .getSerializable(key("ChooserController_GUIDANCE_KEY")) as String?
        chooserData.guidanceSection = savedInstanceState
            .getSerializable(key("ChooserController_GUIDANCE_SECTION_KEY")) as String?
        // View configuration:
        val configuration = chooserData.viewConfiguration
        val newConfig = savedInstanceState
            .getSerializable(key("ChooserController_VIEW_CONFIGURATION_KEY")) as ChooserViewConfiguration
        // Copies fields into the existing configuration object instead of replacing it, so
        // anything holding that object sees the restored values.
        configuration.searchAvailable = newConfig.searchAvailable
        configuration.searchActive = newConfig.searchActive
        configuration.rotationEnabled = newConfig.rotationEnabled
        configuration.opacityEnabled = newConfig.opacityEnabled

        chooserData.refreshRequested = false
        // The next refresh or load fetches data again instead of resetting views on stale state.
        chooserData.needsReload = true
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loading
    ///////////////////////////////////////////////////////////////////////////
    fun loadItems() {
        // Do we have a valid shade selection ?
        if (selectedShade != null && chooserData.needsReload) {
            // Runs on both success and error. A failed load also clears needsReload, so a later
            // refresh resets the views instead of retrying.
            val onLoaded = {
                chooserData.needsReload = false
            }
            // Notify waiting state into listeners
            for (listener in listeners.itemListeners) {
                // Every item listener hears that a load started before the request is built.
                listener.onLoading()
            }

            val items: Single<*>
            // With a known group, its items load directly, including base parts while a shade
            // search is shown.
            if (selectedCategory != null) {
                items = getCurrentItemsRequest(isShadeSearchActive())
            } else {
                // Otherwise the group is first resolved from the selection for the tab. The outer
                // check keeps shadeSelection non-null, so Maybe.empty is not reached there.
                val shadeSelection = selectedShade
                val categoryRequest: Maybe<ChooserGroup> =
                    if (shadeSelection != null) {
                        when (chooserType ?: throw IllegalArgumentException(
                            "Unsupported chooser type : ${chooserType?.name}"
                        )) {
                            ChooserTab.ACCESSORIES -> AppController.getInterfaceStore()
                                .partChooserState
                                .accessoryGroup(selectedShade!!)
                            ChooserTab.SHADES -> AppController.getInterfaceStore()
                                .partChooserState
                                .shadeGroup(selectedShade!!)
                            ChooserTab.THEMES -> AppController.getInterfaceStore()
                                .partChooserState
                                .themeGroup(selectedShade!!)
                        }
                    } else {
                        Maybe.empty()
                    }
                // selectedCategory is stored before the item request because
                // getCurrentItemsRequest reads it. Search is offered only when the resource allows
                // it and at least one entry is visible. toSingle turns an empty Maybe into an
                // error, which ends in onLoaded.
                items = categoryRequest
                    .flatMapSingle { category: ChooserGroup ->
                        chooserData.viewConfiguration.searchAvailable = false
                        selectedCategory = category
                        if (activity.resources.getBoolean(R.bool.enable_part_chooser_search)) {
                            for (entry in category.configuration.items) {
                                if (entry.visible) {
                                    chooserData.viewConfiguration.searchAvailable = true
                                    break
                                }
                            }
                        }
                        getCurrentItemsRequest(isShadeSearchActive())
                    }
                    .toSingle()
            }

            // Refresh list:
            helper.execute(
                ChooserJob.DATA
            ) {
                // The group resolves, then its items load; the pages are reset with them, on the
                // main thread as the count above.
                items.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { chooserResult: Any? ->
                        (chooserResult as? ChooserResult)?.let { keepResult(it) }
                        // keepResult stores the groups before onLoaded and resetViews, so
                        // refreshed views read the new data.
                        onLoaded()
                        // The chooser's frame shows the tabs of the group the items came from.
                        selectedCategory?.let { (listeners.titleListener as? MenuControls)?.setSortMode(it.configuration) }
                        resetViews()
                    },
                    { onLoaded() })
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Runnable
    ///////////////////////////////////////////////////////////////////////////
    enum class ChooserJob {
        /**
         * Keys for helper.execute: DATA for the item load in loadItems.
         */
        DATA,
        /**
         * SEARCH_COUNT for the count query in loadSearchCount.
         */
        SEARCH_COUNT
    }

    /**
     * Registered views, grouped by the role they play.
     */
    class Listeners {
        /**
         * Single slots: a later registration replaces an earlier one.
         */
        var searchListener: ChooserActionsListener? = null
        var titleListener: Searchable? = null
        /**
         * A concurrent set, so iterating it while views join or leave does not throw
         * ConcurrentModificationException.
         */
        val itemListeners: MutableSet<PartChooserListener> =
            Sets.newConcurrentHashSet()
    }

    // For setTitle, resetViews and the other title updates of this controller.
    /** Shows the chooser's line under the title (the section's guidance, else the chooser's) on its title view. */
    private fun setTitleUi() {
        // Without a title view, there is nothing to draw.
        val titleListener = listeners.titleListener ?: return
        val subtitle = chooserData.subtitle
        // No subtitle resets the title view; otherwise the subtitle is shown in it.
        if (subtitle == null) titleListener.reset() else titleListener.setSearchTitle(subtitle)
    }

    // For BaseNavigation.openSearch: the chooser's pages are the navigation its container shows.
    override fun navigation(): NavigationFragmentFactory<ContainerIndexFunction>? = chooserData.adapter

    // For Chooser_Base.onDetach: a page that goes away drops each role it held (onItemRemoved).
    override fun onItemSelected(item: Any?) = onItemRemoved(item)

    // For loadItems: what the pages list (getFilters) comes from the items loaded.
    /**
     * Keeps the groups of [result]: as the search results of the focused category while the shade
     * search is on, else as the chooser's categories; the search panel's rows come with them.
     */
    private fun keepResult(result: ChooserResult) {
        // The shade search check reads the current page, so the groups land where getFilters looks
        // for them.
        if (isShadeSearchActive()) {
            // Keyed as getFilters reads them: by the category of the page on top.
            val focus = chooserData.currentItem()?.getItemId() ?: -1L
            // With no page on top, the key is -1. getFilters can still reach these groups with a
            // null category, as the first value the map yields.
            chooserData.searchResults[focus] = ArrayList(result.groups)
        } else {
            // Cleared and refilled in place, so the list getFilters returned earlier sees the new
            // groups.
            chooserData.categories.clear()
            chooserData.categories.addAll(result.groups)
        }
        // Replaced on both branches, including with whatever the result holds when it is empty.
        chooserData.searchItems = result.searchItems
    }
}
