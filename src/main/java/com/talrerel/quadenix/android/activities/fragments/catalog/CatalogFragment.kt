/*
 * Hosts a catalog browsing screen whose list and search panel are driven by a CatalogController
 * found in onAttach and released in onDetach. Arguments from newInstance carry a single starting
 * item, a reload flag and extra bottom padding. onAttach binds to the controller and opens the
 * search into the fragment's container; onCreateView then wires the bottom buttons and queues
 * start actions. The controller calls back through bindItem, updateHeader and the other host
 * methods to swap the background, toggle the search panel and set titles and toolbar behavior. The
 * inner view holder owns the bottom buttons and a search panel whose fields are loaded per catalog
 * from a cache.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.internal.measurement.zzds
import app.activities.base.ToolbarBehavior
import app.catalog.handlers.BackClickListener
import app.catalog.handlers.BackNavigationAction
import app.catalog.handlers.CanNavigateBack
import app.catalog.handlers.ClearSimpleSearchAction
import app.catalog.handlers.OpenCatalogItemAction
import app.catalog.handlers.ReturnFalse
import app.catalog.handlers.UpdateToolbarButtons
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.search.panel.ItemList
import app.search.panel.ItemSelector
import app.search.panel.ScreenHost
import app.search.panel.SearchPanel
import app.search.panel.catalog.CatalogController
import app.search.panel.catalog.CatalogHost
import app.search.panel.catalog.CatalogListener
import app.search.panel.catalog.MultiCatalogController
import app.search.panel.catalog.SearchHost
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.support.AnimationMode
import app.support.AnimationType
import app.support.DisplayText
import app.support.SlideDirection
import app.support.ViewUtils
import app.showcase.BaseViewHolder
import app.showcase.ShowcaseLauncher
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Photo
import app.data.db.DataLayer
import com.talrerel.quadenix.data.db.loaders.FurnitureFieldsFetcher
import app.documents.cache.DocumentCache
import java.util.concurrent.ExecutionException

class CatalogFragment : BaseFragment<CatalogFragment.ButtonsViewHolder>(), ItemList<CatalogItem>, ItemSelector<CatalogItem>, SearchHost, CatalogHost, CatalogListener {

    /**
     * Set in onAttach and cleared in onDetach; most members dereference it with !!, so they may
     * only run while the fragment is attached.
     */
    var controller: CatalogController? = null

    // The name the catalog handlers use for the same controller.
    val catalogController: CatalogController? get() = controller

    /**
     * Taken from the controller in onAttach and cleared in onDetach; updateHeader writes its title
     * only while it is set.
     */
    var catalogView: MultiCatalogController? = null

    /**
     * Kept across recreation through onSaveInstanceState and onCreate. bindItem sets it only from
     * a category photo, to null when that photo is missing.
     */
    var backgroundUrl: String? = null

    /**
     * Passed to the search panel as its refresh callback in onCreate2.
     */
    private fun refresh() {
        runOnView(ClearSimpleSearchAction(this))
    }

    /**
     * Lazy, so the arguments are read on first use; newInstance always stores a one-element list,
     * which makes index 0 the starting item.
     */
    private val firstItem: CatalogItem by lazy { items[0] }

    /**
     * Read from the arguments in onAttach and returned by isEmpty. It stays true only if the
     * navigation stack is empty or its last entry equals the starting item.
     */
    var reloadState: Boolean = false

    /**
     * Showing the panel disables the controller's SEARCH button; hiding it sends the controller a
     * SEARCH button click. The keyboard is hidden in both cases, outside the view block.
     */
    fun setSearchMode(searchMode: Boolean) {
        runOnView {
            it.searchController.animateVisibility(searchMode, AnimationMode.ANIMATE)
            if (searchMode) {
                controller!!.setButtonState(CatalogController.CatalogButton.SEARCH, false)
            } else {
                controller!!.onButtonClick(CatalogController.CatalogButton.SEARCH)
            }
        }
        ViewUtils.hideKeyboard(requireActivity().currentFocus)
    }

    /**
     * Only the two catalog feature ids launch a showcase. The category id shows
     * sentence_help_catalog and the furnitures id shows sentence_help_category. Any other feature
     * is passed to the base class, and false is returned whatever that call does.
     */
    override fun showHelp(feature: Any?): Boolean {
        val featureId: String?
        featureId = if (feature == "CATALOG_SCREEN_CATEGORY_ID") "CATALOG_SCREEN_CATEGORY_ID"
        else if (feature == "CATALOG_SCREEN_FURNITURES_ID") "CATALOG_SCREEN_FURNITURES_ID"
        else null
        return if (featureId != null) {
            ShowcaseLauncher(
                    requireActivity(), null,
                    R.layout.showcase_catalog_common,
                    if ("CATALOG_SCREEN_CATEGORY_ID" == featureId)
                        R.string.sentence_help_catalog
                    else
                        R.string.sentence_help_category,
                    featureId).invoke()
            true
        } else {
            super.showHelp(feature)
            false
        }
    }

    /**
     * Throws when the fragment has no arguments; a missing key gives null, which fails the cast.
     */
    val items: ArrayList<CatalogItem> by lazy {
        @Suppress("UNCHECKED_CAST")
        arguments!!.getSerializable(CATALOG_ITEM_KEY) as ArrayList<CatalogItem>
    }

    /**
     * With fromSubtitle set, ordinal 8 without a label yields an empty string instead of the
     * configuration's furniture name; updateHeader uses this form. An ordinal above 14 throws.
     */
    fun buildTitle(item: CatalogItem, fromSubtitle: Boolean = false): String {
        val category = item.category
        // Branches follow the declaration order of the display modes
        return when (item.displayMode.ordinal) {
            0 -> zzds.b0(this, R.string.all)
            1 -> zzds.b0(this, R.string.favorite)
            2, 3, 14 -> zzds.b0(this, R.string.catalogs)
            // A collection with a non-empty name is shortened through shortName; otherwise the
            // catalog label is used, which requires a catalog.
            4, 5 -> {
                val collection = item.collection
                val collectionName = collection?.name()
                if (collection != null && collectionName != null && collectionName.isNotEmpty()) {
                    shortName(requireContext(), collection.name())
                } else DisplayText.catalogLabel(requireContext(), item.catalog!!)
            }
            6 -> category?.name ?: zzds.b0(this, R.string.back)
            // MAIN_CATEGORIES items always read as catalogs; others prefer the category label and
            // fall back to the catalog label.
            7 -> if (item.kind == CatalogItem.ItemKind.MAIN_CATEGORIES) getString(R.string.catalogs) else if (category != null) DisplayText.categoryLabel(requireContext(), category) else DisplayText.catalogLabel(
                    requireContext(), item.catalog!!)
            8 -> item.label ?: if (!fromSubtitle) {
                val configuration = item.configuration
                if (configuration == null) "..."
                else shortName(requireContext(), configuration.furniture().name())
            } else ""
            9, 10 -> getString(R.string.dimensions).capitalize()
            11, 12 -> getString(R.string.doors_count)
            13 -> getString(R.string.search)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    // Cuts a long name at its first space when that fits, else at the maximum length
    private fun shortName(context: Context, name: String?): String {
        // Null or empty names give an empty string, so callers never receive null.
        if (name == null || name.isEmpty()) {
            return ""
        }
        // Example with a maximum of 10: "Wardrobes" (9) is returned whole, and "Oak Wardrobe
        // Deluxe" has its first space at 3, giving "Oak".
        val maxLength = context.resources.getInteger(R.integer.short_name_max_length)
        if (name.length <= maxLength) {
            return name
        }
        val spaceIndex = name.indexOf(" ")
        // A leading space (index 0), no space (-1) or a first space past the limit falls back to a
        // hard cut. With a limit of 10, "SuperWardrobeX" becomes "SuperWardr".
        return if (spaceIndex < 1 || spaceIndex > maxLength) {
            name.substring(0, Math.min(maxLength, name.length))
        } else {
            name.substring(0, spaceIndex)
        }
    }

    /**
     * The toolbar title is rebuilt only on committed changes, from the navigation's top item. The
     * catalog view title is refreshed on every call, using the subtitle form of buildTitle.
     */
    override fun updateHeader(committed: Boolean) {
        if (committed) {
            val currentItem = controller!!.state().navigation?.top()
            val title = SpannableStringBuilder()
            val openCatalogItemAction = OpenCatalogItemAction(this)
            if (currentItem != null) {
                title.append(openCatalogItemAction(currentItem) as CharSequence)
            }
            setTitleText(title)
        }
        catalogView?.title = currentItem()?.let { buildTitle(it, true) }
    }

    /**
     * Reports false when no view is attached; otherwise the answer comes from CanNavigateBack.
     */
    override fun hasPendingSearch(): Boolean = runIfViewAttached(ReturnFalse, CanNavigateBack(this)) as Boolean

    override fun setItem(item: CatalogItem) {
        runOnView(UpdateToolbarButtons(this, item))
    }

    override fun showSearch() {
        runOnView {
            setSearchMode(true)
        }
    }

    /** The catalog asks for a new search while its results are shown: the panel opens again. */
    override fun onSearchRequested() = showSearch()

    override fun isEmpty(): Boolean = reloadState

    /**
     * Same check as hasPendingSearch: false without a view, else the CanNavigateBack result.
     */
    override fun hasPendingReload(): Boolean = runIfViewAttached(ReturnFalse, CanNavigateBack(this)) as Boolean

    override fun createContentHolder(v: View): ButtonsViewHolder =
            ButtonsViewHolder(v, SearchFieldsProvider(v))

    /**
     * Binds to the screen chosen by the targeted controller, registers this fragment for item
     * changes and then opens the search. The container id passed to openSearch exists only once
     * the view is inflated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = getController().findScreen(getTargetedController()) as CatalogController
        if (controller == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement CatalogController")
        }
        catalogView = controller!!.multiController()
        controller!!.onItemChanged(this)
        val arguments = arguments
        if (arguments != null) {
            reloadState = arguments.getBoolean(RELOAD_STATE_KEY, false)
            if (reloadState) {
                val stack = controller!!.state().navigation
                val lastItemOfStack = stack?.entries?.lastOrNull()
                // A stack that already moved past the starting item means the stored state belongs
                // to another navigation, so no reload is reported.
                if (lastItemOfStack != null && lastItemOfStack != firstItem) {
                    reloadState = false
                }
            }
            // The opening mode mirrors whether the fragment sits in a drawer, matching what
            // newInstance wrote through putOpeningArguments.
            controller!!.openSearch(R.id.fragment_catalog_container, if (isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, childFragmentManager)
        } else {
            reloadState = false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState.getString(CATALOG_BACKGROUND_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_catalog)
        // The home screen's extra padding is added to the container's existing bottom padding, so
        // layout padding is kept.
        val padding = requireArguments().getInt(HOME_CATALOG_PADDING_KEY, 0)
        val catalogContainer = view.findViewById<View>(R.id.fragment_catalog_container)
        catalogContainer.setPadding(catalogContainer.paddingLeft, catalogContainer.paddingTop,
                catalogContainer.paddingRight, catalogContainer.paddingBottom + padding)
        // In visualization mode the width is full screen when fullscreen is enabled, otherwise the
        // fixed visualization catalog width.
        if (controller!!.displayMode() === CatalogController.DisplayMode.VISUALIZATION) view.layoutParams.width = if (controller!!.state().isFullscreenEnabled) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelOffset(
                R.dimen.visualization_catalog_width)
        runOnView {
            // The lighter background is used only for a starting item of
            // COLLECTION_FOR_REPLACEMENT when the resource flag allows it; every other case uses
            // the darker one.
            val backgroundColor = if (resources.getBoolean(
                    R.bool.configurator_catalog_replacement_clear_background) && firstItem.displayMode === CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT
            ) R.color.background else R.color.background_darker
            it.view.setBackgroundResource(backgroundColor)
            it.getButton(BottomButton.BACK).setOnClickListener(BackClickListener(this@CatalogFragment))
            // Back navigation is queued to run when the screen starts.
            queueStartAction(block = BackNavigationAction(this@CatalogFragment))
            // Opened on search results (the home's search), the item was bound before the panel was
            // made and the start hides the search: the panel shows after it.
            if (firstItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS) queueStartAction { _, _ -> setSearchMode(true) }
        }
        return view
    }

    override fun onDetach() {
        // Must run before controller is cleared, since it dereferences controller.
        controller!!.onItemSelected(this)
        controller = null
        catalogView = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(CATALOG_BACKGROUND_KEY, backgroundUrl)
        super.onSaveInstanceState(outState)
    }

    /**
     * Falls back to the starting item when there is no controller, no navigation or an empty
     * stack.
     */
    private fun currentItem(): CatalogItem? = controller?.state()?.navigation?.top() ?: firstItem

    override fun clearItems() {
        runOnView { it.searchController.animateVisibility(false, AnimationMode.ANIMATE) }
    }

    /**
     * Does nothing without a controller or a navigation state. The background is only touched when
     * the item's company displays catalog backgrounds.
     */
    override fun bindItem(item: CatalogItem, slideDirection: SlideDirection) {
        val currentController = controller ?: return
        val navigation = currentController.state().navigation ?: return
        val company = item.company
        val photo: Photo?
        if (company != null && company.isDisplayCatalogBackground) {
            val category = item.category
            // A category id of -1 counts as no category photo.
            photo = if (category != null && category.id() != -1L) category.photo() else null
            val url = if (photo != null) DocumentCache.pathOrUrl(photo.asDocument()) else null
            backgroundUrl = url
            if (url != null) {
                CatalogFragmentBackground.updateBackground(childFragmentManager, url, slideDirection)
            } else {
                // Without a category photo, the company's own catalog background is used if it has
                // a URL.
                val backgroundPhoto = company.getCatalogBackground()
                if (backgroundPhoto != null && backgroundPhoto.url() != null) {
                    CatalogFragmentBackground.updateBackground(
                            childFragmentManager, DocumentCache.pathOrUrl(backgroundPhoto.asDocument()), slideDirection)
                } else {
                    // Otherwise the default drawable is used. An existing background fragment is
                    // looked up by its tag so it can be replaced instead of added twice.
                    val background = childFragmentManager.findFragmentByTag("CatalogFragmentBackgroundTag") as CatalogFragmentBackground?
                    if (background != null) {
                        // Nothing changes if the fragment already shows the default drawable.
                        if (R.drawable.catalog_background != background.imageId) {
                            val colorId = background.arguments?.getInt("BACKGROUND_COLOR_KEY", R.color.background) ?: R.color.background
                            // The new fragment takes the opposite color of the old one's
                            // BACKGROUND_COLOR_KEY argument. An old one with background, or
                            // without the argument, gives background_darker; any other color gives
                            // background.
                            val newBackground: CatalogFragmentBackground = if (colorId == R.color.background) {
                                CatalogFragmentBackground.newImageInstance(R.drawable.catalog_background, R.color.background_darker)
                            } else {
                                CatalogFragmentBackground.newImageInstance(R.drawable.catalog_background, R.color.background)
                            }
                            // commitNow applies the swap at once, so the next bindItem's tag
                            // lookup already sees the new fragment.
                            CatalogFragmentBackground.applyAnimations(slideDirection, childFragmentManager.beginTransaction())
                                    .replace(R.id.fragment_catalog_background_container, newBackground, "CatalogFragmentBackgroundTag")
                                    .commitNow()
                        }
                    } else {
                        val catalogFragmentBackground = CatalogFragmentBackground.newImageInstance(
                                R.drawable.catalog_background, R.color.background)
                        CatalogFragmentBackground.applyAnimations(slideDirection, childFragmentManager.beginTransaction())
                                .add(R.id.fragment_catalog_background_container, catalogFragmentBackground, "CatalogFragmentBackgroundTag")
                                .commitNow()
                    }
                }
            }
        }
        // The search panel follows the bound item: shown for search results and hidden for any
        // other item.
        setSearchMode(item.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS)

        if (currentController.hasToolbarBehavior()) {
            // The drawer toggle appears only in fullscreen at the navigation root on a
            // non-datasheet item; every other case shows a back arrow.
            val behavior = if (currentController.displayMode() === CatalogController.DisplayMode.FULLSCREEN && navigation.isRoot && item.displayMode !== CatalogItem.DisplayMode.DATASHEET) ToolbarBehavior.DRAWER else null
            applyBehavior(behavior ?: ToolbarBehavior.BACK)
        }

    }

    enum class BottomButton {
        BACK,
        SEARCH, SEE_ALL
    }

    inner class ButtonsViewHolder(view: View, val searchController: SearchFieldsProvider) :
            BaseViewHolder(view) {

        /**
         * Created on first use, which requires the view to contain all three buttons and the
         * bottom button bar.
         */
        val buttons: SearchPanel.ButtonsAnimator by lazy {
            val createdAnims = java.util.HashMap<Enum<*>, View>()
            createdAnims[BottomButton.BACK] = findView(R.id.fragment_catalog_back_button)
            createdAnims[BottomButton.SEARCH] = findView(R.id.fragment_catalog_search_button)
            createdAnims[BottomButton.SEE_ALL] = findView(R.id.fragment_catalog_all_button)
            SearchPanel.ButtonsAnimator(
                    findView<ViewGroup>(R.id.fragment_catalog_bottom_buttons),
                    AnimationType.FROM_SIDE_VERTICAL,
                    AnimationType.TO_THE_BOTTOM,
                    createdAnims)
        }

        override fun onCreate2(savedInstanceState: Bundle?) {
            val isVisualization = controller!!.displayMode() === CatalogController.DisplayMode.VISUALIZATION
            val isDrawer = isInDrawer()
            // Search is offered in visualization mode, in a drawer or on phones; a tablet outside
            // those cases gets none.
            val searchAvailable = isVisualization || isDrawer || !isTablet
            val isSearchResults = firstItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS
            searchController.setSearchState(controller!!.state().search, controller!!, searchAvailable,
                    isSearchResults, { refresh() }, reset@{
                val currentController = controller ?: return@reset
                (currentController.state().search as FurnitureSearch).reset()
                searchController.fillFieldTexts()
            })
            searchController.onCreate2(savedInstanceState)

            // The back button has no text, and the search button is labeled only in landscape.
            val buttonBack = getButton(BottomButton.BACK) as Button
            buttonBack.text = null
            val buttonAll = getButton(BottomButton.SEE_ALL) as Button
            buttonAll.text = resources.getString(R.string.view_all_products)
            if (isLandscape) {
                (getButton(BottomButton.SEARCH) as Button).text = resources.getString(R.string.search)
            } else {
                (getButton(BottomButton.SEARCH) as Button).text = null
            }
        }

        override fun onDestroy2() {
            searchController.onDestroy2()
        }

        fun getButton(button: BottomButton): View =
                buttons.getButtonView(button)

        /**
         * Enabling here means showing or hiding the button through the animator.
         */
        fun setButtonEnabled(button: BottomButton, enabled: Boolean) =
                buttons.setButtonVisible(button, enabled)
    }

    inner class SearchFieldsProvider(view: View) :
            SearchPanel.BaseSearchPanel<FurnitureField, SearchField>(view) {

        override fun getFieldColumns(field: FurnitureField, isAdvancedSearchType: Boolean): Int {
            // Advanced search and min-max fields take two columns; a plain field takes one.
            return if (isAdvancedSearchType || field.searchType === FieldSearchType.MINMAX) 2 else 1
        }

        override fun getFieldRowSpan(field: FurnitureField, forAdvancedSearch: Boolean): Int {
            return if (forAdvancedSearch) 2 else 1
        }

        /**
         * Recomputed on every access, so it follows the current navigation item's catalog. Fields
         * are cached by catalog id, and the fetcher runs only on a miss.
         */
        val allFields: FurnitureFields
            get() {
                val loader = DataLayer.instance!!.furnitures()
                val catalog = currentItem()!!.catalog
                return if (catalog == null) {
                    // An item without a catalog gets an empty field set instead of an error.
                    FurnitureFields(emptyList())
                } else {
                    try {
                        loader.furnitureFieldsCache.getOrCreate(catalog.id, FurnitureFieldsFetcher(loader, catalog))
                    } catch (e: ExecutionException) {
                        // A failed fetch surfaces as IllegalArgumentException carrying the catalog
                        // id and the original cause.
                        throw IllegalArgumentException("Could not find search fields for catalog ${catalog.id}", e)
                    }
                }
            }

        override val hasSimpleFields: Boolean = true

        override val simpleFields: List<FurnitureField> get() = allFields.simpleFields()

        override val canUseAdvanced: Boolean get() = allFields.hasAdvancedSearch()

        override val advancedFields: List<FurnitureField> get() = allFields.advancedFields()

        override fun getFieldTitle(context: Context, field: FurnitureField): String = getHint(field)

        override fun getFieldDetail(context: Context, field: FurnitureField): String = getHint(field)

        override fun getFieldDescription(context: Context, field: FurnitureField): String =
            field.productSheetField.name()

        override fun getFieldSubtitle(context: Context, field: FurnitureField): String =
                field.productSheetField.name()

        /**
         * Throws when the current item has no catalog. A field without a predefined search field
         * gets an empty hint.
         */
        fun getHint(field: FurnitureField): String {
            val catalog = currentItem()?.catalog
            catalog ?: throw IllegalArgumentException("Could not generate hints : no catalog found")

            val predefined = field.predefined ?: return ""
            // Branches follow the declaration order of the search fields
            val hint = when ((predefined as SearchField).ordinal) {
                0 -> zzds.d0(this, R.string.collection)
                // The three dimension fields take their labels from the catalog itself, not from
                // resources.
                1 -> catalog.xDimensionName()
                2 -> catalog.yDimensionName()
                3 -> catalog.zDimensionName()
                4 -> zzds.d0(this, R.string.name)
                5 -> zzds.d0(this, R.string.provider)
                6 -> zzds.d0(this, R.string.reference)
                7 -> zzds.d0(this, R.string.search)
                else -> throw IllegalArgumentException(
                    "Unknown search field : ${field.predefined as SearchField}"
                )
            }
            return hint
        }
    }

    companion object {

        const val HOME_CATALOG_PADDING_KEY = "HOME_CATALOG_PADDING_KEY"

        const val RELOAD_STATE_KEY = "RELOAD_STATE_KEY"

        private const val CATALOG_BACKGROUND_KEY = "CATALOG_BACKGROUND_KEY"

        const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"

        /**
         * Packs the opening mode, reload flag, padding and a one-item list holding firstItem into
         * the arguments that onAttach, onCreateView and the items property read.
         */
        fun newInstance(padding: Int, destination: ScreenHost.Destination, reloadState: Boolean, firstItem: CatalogItem): CatalogFragment {
            val fragment = CatalogFragment()
            val args = Bundle()
            val openingMode = if (destination.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
            BaseFragment.putOpeningArguments(args, openingMode, destination)
            args.putBoolean(RELOAD_STATE_KEY, reloadState)
            args.putInt(HOME_CATALOG_PADDING_KEY, padding)
            val items = ArrayList<CatalogItem>()
            items.add(firstItem)
            args.putSerializable(CATALOG_ITEM_KEY, items)
            fragment.arguments = args
            return fragment
        }
    }

    // For BaseNavigation.openSearch: a new navigation starts on the fragment's items.
    override fun firstItems(): List<CatalogItem> = items
}
