/*
 * Shows one furniture's datasheet as a vertical list of description tabs, driven by the
 * AlbumController taken from the screen's CatalogController. onAttach reads the catalog item from
 * a nested argument bundle, finds the CatalogController, resets the AlbumController, registers for
 * its callbacks and starts a configuration load when the item has a configuration id. Once the
 * state is loaded, refreshDatasheet (or onStart) runs DatasheetRefresher, which submits the tab
 * items, loads the header image and animates the content in. The adapter then calls bindTab for
 * each tab to fill its holder. showAlbum and hideAlbum swap an album child fragment, tracked by
 * popUpState, which is saved and restored across recreation.
 */
package com.talrerel.quadenix.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.cart.DescriptionAdapter as FurnitureDescriptionAdapter
import app.cart.DescriptionAdapter.AlbumViewHolder as AlbumView
import app.cart.DescriptionAdapter.DescriptionItem
import app.cart.DescriptionAdapter.DescriptionTab
import app.cart.DescriptionAdapter.MoreInfoViewHolder as DetailsMoreInfoView
import app.cart.DescriptionAdapter.DetailsViewHolder as DetailsView
import app.cart.DescriptionAdapter.CollectionViewHolder as FullDescView
import app.cart.PhotoAdapter
import app.support.AnimationMode
import app.support.AnimationType
import com.talrerel.quadenix.android.helpers.ResourcesUtils
import com.talrerel.quadenix.android.helpers.ThemeHelper
import app.support.ViewAnimator
import app.ui.recycler.RecyclerSetup
import app.showcase.TintableView
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.helpers.ui.ButtonResources
import app.showcase.ShowcaseLauncher
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.AlbumController
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.AlbumListener
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.DatasheetListener
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.help.HelpPreferences
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.screens.datasheet.AlbumPhotoListener
import com.talrerel.quadenix.android.screens.datasheet.DatasheetScrollListener
import com.talrerel.quadenix.android.screens.datasheet.DatasheetViewHolder
import app.activities.base.RefreshFilter
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.common.collections.ListSorting
import app.activities.base.BaseActivity
import app.analytics2.Analytics
import app.analytics2.AnalyticsSink
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.configurator.load.ProjectLoader
import app.support.isBookmarked
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache
import app.documents.cache.DocumentCache
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import app.text.util.PhotoStyle
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import unnamed.DatasheetButtonListener

/**
 * Fragment showing the datasheet of a furniture.
 */
class DatasheetFragment :
    BaseFragment<DatasheetViewHolder>(),
    DatasheetListener,
    AlbumListener,
    FurnitureDescriptionAdapter.DescriptionListener {
    /**
     * Returns false here; DatasheetRefresher calls scheduleNavigationHelp itself once the
     * datasheet content has been submitted.
     */
    override fun shouldScheduleNavigationHelp() = false

    /**
     * Records whether the album fragment is currently placed over the description container; it is
     * saved under KEY_POP_UP and checked by showAlbum, hideAlbum and onBackPressed.
     */
    enum class PopUpState {
        HIDDEN, ALBUM
    }

    /**
     * Item read from the arguments in onAttach; DatasheetRefresher writes the loaded configuration
     * back into its configuration pair.
     */
    private var catalogItem: CatalogItem? = null
    /**
     * Set in onAttach and cleared in onDetach; bindTab and DatasheetRefresher do nothing while it
     * is null.
     */
    private var catalogController: CatalogController? = null
    /**
     * AlbumController supplying the loaded state and tabs; it is null before onAttach and after
     * onDetach.
     */
    private var presenter: AlbumController? = null
    /**
     * Starts HIDDEN and is overwritten in onCreate when a saved state exists.
     */
    private var popUpState = PopUpState.HIDDEN
    /**
     * Created in onCreate, before onCreateView runs, which dereferences it with !!.
     */
    private var adapter: FurnitureDescriptionAdapter? = null
    /**
     * Built on the first bind of the album tab and reused by every later bind, so its options and
     * recycler setup run once.
     */
    private var albumAdapter: PhotoAdapter? = null

    /**
     * Both the inner bundle and the catalog item inside it are required; requireArguments and the
     * !! operators throw when either is missing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val bundle = requireArguments().getBundle("DATASHEET_INNER_BUNDLE_KEY")!!
        val catalogItem = bundle.getParcelable<CatalogItem>("DATASHEET_CATALOG_ITEM_KEY")!!.also {
            this.catalogItem = it
        }
        // The targeted screen must be a CatalogController, otherwise the cast throws a
        // ClassCastException during attach.
        val catalogController = getController()
            .findScreen(getTargetedController()) as CatalogController
        // Both fields are assigned before reset and addListener run, so they are already set when
        // the controller first calls back.
        val presenter = catalogController.albumController().also {
            this.catalogController = catalogController
            this.presenter = it
        }.apply {
            reset()
            addListener(this@DatasheetFragment)
        }
        // Without a configuration id no load is started here and the datasheet stays empty until
        // the controller reports a loaded state.
        catalogItem.configurationPair?.configurationId?.let {
            presenter.loadConfiguration(it, catalogController.parametricInformation())
        }
    }

    /**
     * The HIDDEN guard stops a second album fragment from being stacked; repeated calls are
     * ignored until hideAlbum runs.
     */
    override fun showAlbum(position: Int) {
        if (popUpState == PopUpState.HIDDEN) {
            // The transaction is queued through queueStartAction rather than committed directly,
            // while popUpState below changes at once, so a second call made before the queued
            // action runs is already rejected.
            queueStartAction { _, fragmentManager ->
                val controller = getTargetedController()
                fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(
                        R.id.fragment_description_container,
                        FurnitureAlbumFragment().apply {
                            arguments = Bundle().apply {
                                // The album opens in the same mode as the targeted controller,
                                // DRAWER when it lives in a drawer and NORMAL otherwise.
                                BaseFragment.putOpeningArguments(
                                    this,
                                    if (controller.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                                    controller
                                )
                                // The album receives the tapped photo index; for example, tapping
                                // the third photo opens it at position 2.
                                putInt("INITIAL_POSITION_KEY", position)
                            }
                        },
                        FURNITURE_ALBUM_FRAGMENT_TAG,
                    )
                    .commit()
            }
            // Set synchronously so onBackPressed reports the album as open even before the queued
            // transaction has run.
            popUpState = PopUpState.ALBUM
        }
    }

    /**
     * The fragment is found by the same tag showAlbum used; when none is found nothing is removed,
     * but the state still returns to HIDDEN.
     */
    override fun hideAlbum() {
        if (popUpState == PopUpState.ALBUM) {
            queueStartAction { _, fragmentManager ->
                fragmentManager
                    .findFragmentByTag(FURNITURE_ALBUM_FRAGMENT_TAG)
                    ?.let {
                        fragmentManager.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .remove(it)
                            .commit()
                    }
            }
            popUpState = PopUpState.HIDDEN
        }
    }

    /**
     * The saved popUpState is restored before the adapter exists, so a recreated fragment still
     * knows the album was open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is cast straight to PopUpState, so the bundle is expected to contain the entry
        // written in onSaveInstanceState.
        savedInstanceState?.let {
            popUpState = it.getSerializable(KEY_POP_UP) as PopUpState
        }
        // The fragment is passed both as the adapter's owner and as its DescriptionListener, which
        // is how the adapter reaches bindTab.
        adapter = FurnitureDescriptionAdapter(this, this@DatasheetFragment)
    }

    /**
     * The view is inflated first, and then runOnView wires the recycler through the content
     * holder.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflateView(inflater, container, savedInstanceState, R.layout.fragment_description).also {
        // The linear setup is registered as a lifecycle listener, so its lifetime follows the
        // fragment's lifecycle.
        runOnView { holder ->
            addLifecycleListener(
                RecyclerSetup.createLinear(
                    recycler = holder.recycler(),
                    adapter = adapter!!,
                    orientation = RecyclerView.VERTICAL,
                )
            )
            // Scroll events go to DatasheetScrollListener, which is given this fragment.
            holder.recycler().addOnScrollListener(DatasheetScrollListener(this@DatasheetFragment))
            holder.setTopOffset(0)
        }
    }

    /**
     * Called by the controller through DatasheetListener; the rebuild only happens once a view
     * holder is available through runOnView.
     */
    override fun refreshDatasheet() {
        runOnView(DatasheetRefresher(this))
    }

    override fun createContentHolder(view: View): DatasheetViewHolder = DatasheetViewHolder(view)

    /**
     * Only bookmark refreshes matter here, because the favourite button's star on the details tab
     * reflects isBookmarked.
     */
    override fun onRefreshed(vararg refreshables: Refreshable?) {
        if (RefreshFilter.matches(Refreshable.BOOKMARKS, false, *refreshables)) {
            runOnView {
                val presenter = presenter
                val adapter = adapter
                // The state must exist and be loaded, otherwise there are no tabs to look up.
                if (adapter != null && presenter != null &&
                    presenter.state().let { state -> state != null && state.isLoaded() }
                ) {
                    // Only DETAILS tabs are rebound; for example, if that item sits at index 1,
                    // notifyItemChanged(1) makes the adapter call bindTab for it again.
                    for (tab in presenter.state().tabs) {
                        if (tab.type == FurnitureDescTabs.DETAILS) {
                            val position = adapter.indexOf(DescriptionItem(adapter, tab))
                            // indexOf returns a negative value when the item is not in the
                            // adapter, and that case is skipped.
                            if (position >= 0) {
                                it.recycler().adapter?.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills one reused holder according to the tab type's ordinal, with each branch casting the
     * holder to its own view holder class; nothing is bound while the presenter or catalog
     * controller is null, as after onDetach.
     */
    override fun bindTab(holder: FlexibleViewHolder, item: DescriptionTab) {
        runOnView { viewHolder ->
            val presenter = presenter
            val catalogController = catalogController
            if (presenter != null && catalogController != null) {
                // Tabs are matched by their position in FurnitureDescTabs.
                when (item.type.ordinal) {
                    // Ordinal 0 binds nothing in this method.
                    0 -> Unit
                    // Fills the holder with the name, prices and a row of action buttons; the
                    // configuration must already be loaded because of the !! below.
                    1 -> {
                        val detailsHolder = holder as DetailsView
                        val configuration = presenter.state().configuration!!
                        val furniture = configuration.furniture()
                        detailsHolder.nameView.text = furniture.name()

                        val formatedTotal = configuration.prices().totalAsString()
                        // The ecotax total is only read when a total price exists, so ecotax is
                        // never shown without a price.
                        val formatedEcotaxTotal = if (formatedTotal != null) {
                            configuration.prices().totalEcotaxAsString()
                        } else {
                            null
                        }
                        val pricesVisibility = if (formatedTotal != null) View.VISIBLE else View.GONE
                        val ecotaxVisibility = if (formatedEcotaxTotal != null) View.VISIBLE else View.GONE
                        detailsHolder.indicativePriceView.visibility = pricesVisibility
                        detailsHolder.priceView.visibility = pricesVisibility
                        detailsHolder.priceView.text = formatedTotal
                        detailsHolder.ecotaxView.visibility = ecotaxVisibility
                        detailsHolder.ecotaxView.text = formatedEcotaxTotal

                        // Count the buttons to display.
                        val hasBookmarksEnabled = viewHolder.context.resources.getBoolean(R.bool.enable_bookmarks)
                        // The cart button needs all three conditions: the resource flag not hiding
                        // it, a buyable furniture, and the cart enabled in the version cache.
                        val hasCartEnabled = !viewHolder.resources.getBoolean(R.bool.hide_datasheet_cart_button) &&
                            furniture.isBuyable &&
                            (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).isCartEnabled()
                        val buttonCount = 0 + (if (hasBookmarksEnabled) 1 else 0) + (if (hasCartEnabled) 1 else 0) +
                            (if (furniture.isDisplayable) 1 else 0) + (if (furniture.hasUrl()) 1 else 0)

                        // Choose the number of columns on buttons' container.
                        val isTablet = viewHolder.isTablet || viewHolder.isLandscape
                        // Up to 3 buttons always use 3 columns; with more, tablets or landscape
                        // use 4 and phones in portrait use 2, so 4 buttons on a portrait phone
                        // fill two rows of 2.
                        val maxColumnCount = when {
                            buttonCount <= 3 -> 3
                            isTablet -> 4
                            else -> 2
                        }

                        // Holders are reused by the recycler, so old buttons are removed first;
                        // without this, each rebind would add a second set.
                        detailsHolder.buttonsContainer1.removeAllViews()
                        detailsHolder.buttonsContainer2.removeAllViews()
                        detailsHolder.buttonsContainer1.weightSum = maxColumnCount.toFloat()
                        // The second container is shown only when the buttons overflow one row,
                        // such as 4 buttons with 2 columns.
                        if (buttonCount <= maxColumnCount) {
                            detailsHolder.buttonsContainer2.visibility = View.GONE
                        } else {
                            detailsHolder.buttonsContainer2.visibility = View.VISIBLE
                            detailsHolder.buttonsContainer2.weightSum = maxColumnCount.toFloat()
                        }

                        // buttonIndex is pre-incremented, so the first button gets index 1, and
                        // createButtonGroup receives it with the column count to pick the row.
                        var buttonIndex = 0
                        val inflater = LayoutInflater.from(viewHolder.context)

                        if (hasBookmarksEnabled) {
                            val buttonsRow = viewHolder.createButtonGroup(detailsHolder, maxColumnCount, ++buttonIndex)
                            // Each button gets a DatasheetButtonListener with its own first
                            // argument and the catalog controller, so the click is handled there
                            // and not in this fragment.
                            ButtonResources.create(
                                inflater = inflater,
                                parent = buttonsRow,
                                text = zzds.d0(viewHolder, R.string.favorite),
                                imageResId = R.drawable.ic_star_selector,
                                listener = DatasheetButtonListener(0, catalogController, furniture),
                                useAccentColor = true,
                            ).apply {
                                // The star's initial state is read from isBookmarked; the bookmark
                                // refresh in onRefreshed rebinds it.
                                bookmarkButton!!.bookmarked = isBookmarked(furniture)
                            }.also { buttonsRow.addView(it.root) }
                        }

                        // Needs both a displayable furniture and visualization enabled on the
                        // presenter, while buttonCount above counts only isDisplayable.
                        if (furniture.isDisplayable && presenter.isVisualizationEnabled()) {
                            // The label depends on the catalog's resolved mode: AR uses
                            // see_at_home, and any other mode uses display_in_3d.
                            val visualizationLabelRes = if (ProjectLoader.resolveVisualizationMode(furniture.catalog()) == Mode3d.AR) {
                                R.string.see_at_home
                            } else {
                                R.string.display_in_3d
                            }
                            // Unlike the other buttons, this listener receives the whole
                            // configuration instead of just the furniture.
                            val buttonsRow = viewHolder.createButtonGroup(detailsHolder, maxColumnCount, ++buttonIndex)
                            ButtonResources.create(
                                inflater = inflater,
                                parent = buttonsRow,
                                text = zzds.d0(viewHolder, visualizationLabelRes),
                                imageResId = R.drawable.ic_visualization,
                                listener = DatasheetButtonListener(1, catalogController, configuration),
                            )
                                .apply { buttonsRow.addView(root) }
                        }

                        if (hasCartEnabled) {
                            val buttonsRow = viewHolder.createButtonGroup(detailsHolder, maxColumnCount, ++buttonIndex)
                            ButtonResources.create(
                                inflater = inflater,
                                parent = buttonsRow,
                                text = zzds.d0(viewHolder, R.string.add_to_cart),
                                imageResId = R.drawable.ic_cart,
                                listener = DatasheetButtonListener(2, catalogController, furniture)
                            )
                                .apply { buttonsRow.addView(root) }
                        }

                        // The website button is shown only when the furniture has a URL.
                        if (furniture.hasUrl()) {
                            val buttonsRow = viewHolder.createButtonGroup(detailsHolder, maxColumnCount, ++buttonIndex)
                            ButtonResources.create(
                                inflater = inflater,
                                parent = buttonsRow,
                                text = zzds.d0(viewHolder, R.string.see_on_website),
                                imageResId = R.drawable.ic_website_product,
                                listener = DatasheetButtonListener(3, catalogController, furniture),
                            )
                                .also {
                                    // The website icon gets a neutral, themable oval background;
                                    // icon must be non-null here.
                                    ThemeHelper.applyBackground(
                                        it.icon!!,
                                        TintableView.ButtonStyle.THEMABLE_NEUTRAL,
                                        TintableView.ButtonShape.OVAL
                                    )
                                }
                                .apply { buttonsRow.addView(root) }
                        }
                    }
                    // Fills the more-info holder with one row per available detail, split over two
                    // containers.
                    2 -> {
                        val moreInfoHolder = holder as DetailsMoreInfoView
                        val context = viewHolder.context
                        // Existing rows are given back to the detailRows pool, last child first,
                        // before the containers are cleared, so obtain can reuse them below.
                        for (child in moreInfoHolder.moreinfoContainer.childCount - 1 downTo 0) {
                            viewHolder.detailRows.recycle(moreInfoHolder.moreinfoContainer.getChildAt(child))
                        }
                        moreInfoHolder.moreinfoContainer.removeAllViews()
                        for (child in moreInfoHolder.moreinfoContainer2.childCount - 1 downTo 0) {
                            viewHolder.detailRows.recycle(moreInfoHolder.moreinfoContainer2.getChildAt(child))
                        }
                        moreInfoHolder.moreinfoContainer2.removeAllViews()

                        val configuration = presenter.state().configuration!!
                        val furniture = configuration.furniture()
                        // The symbols font file is optional; without a catalog font, or if
                        // DocumentCache throws IOException, it stays null and rows are shown
                        // without it.
                        var symbolsFont: File? = null
                        try {
                            val symbolFont = furniture.catalog().symbolsFont()
                            symbolsFont = if (symbolFont != null) {
                                DocumentCache.getFile(symbolFont, true)
                            } else {
                                null
                            }
                        } catch (e: IOException) {
                            // Symbols are then shown without their font.
                        }

                        // Rows per column is half the detail count rounded up; for example, 7
                        // details give ceil(3.5) = 4.
                        val rowsPerColumn = ceil(furniture.detailsCount() / 2.0).toInt()
                        var position: Int
                        // position is a 1-based slot counter passed to detailsColumn; the
                        // reference, when present, takes slot 1, and the next detail starts at 2.
                        if (furniture.reference().isNotEmpty()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, 1)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(zzds.a0(context, R.string.reference)),
                                R.drawable.ic_reference,
                                furniture.reference(),
                                false
                            )
                            position = 2
                        } else {
                            position = 1
                        }
                        // Each optional detail below takes the next slot through position++, so
                        // missing details leave no gaps.
                        if (furniture.hasX()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(furniture.catalog().xDimensionName()),
                                R.drawable.ic_dimen_x,
                                furniture.getXAsString(true),
                                true
                            )
                        }
                        if (furniture.hasZ()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(furniture.catalog().zDimensionName()),
                                R.drawable.ic_dimen_z,
                                furniture.getZAsString(true),
                                true
                            )
                        }
                        if (furniture.hasY()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(furniture.catalog().yDimensionName()),
                                R.drawable.ic_dimen_y,
                                furniture.getYAsString(true),
                                true
                            )
                        }
                        if (furniture.hasDiameter()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(zzds.a0(context, R.string.diameter)),
                                R.drawable.ic_diameter,
                                furniture.diameterAsString(true),
                                true
                            )
                        }
                        if (furniture.hasVolume()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(zzds.a0(context, R.string.volume)),
                                R.drawable.ic_volume,
                                furniture.volumeAsString(true),
                                true
                            )
                        }
                        if (furniture.hasWeight()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(zzds.a0(context, R.string.weight)),
                                R.drawable.ic_weight,
                                furniture.weightAsStringWithUnit(),
                                true
                            )
                        }
                        if (furniture.hasMaxLoad()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addIconDetail(
                                group,
                                zzds.J(zzds.a0(context, R.string.max_load)),
                                R.drawable.ic_max_load,
                                furniture.maxLoadAsString(true),
                                true
                            )
                        }
                        // Symbols use the SYMBOLS row type and the catalog symbols font loaded
                        // above, which may be null.
                        if (furniture.hasSymbols()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            val title = zzds.J(zzds.a0(context, R.string.symbols))
                            val symbols = furniture.symbols!!
                            val row = viewHolder.detailRows.obtain(group, DatasheetViewHolder.DetailRows.RowType.SYMBOLS)
                            row.title.text = title
                            row.value.text = symbols
                            row.value.setFont(symbolsFont)
                            group.addView(row.root)
                        }
                        // Size, colours and materials are non-null when their has* check passes,
                        // as the !! operators require.
                        if (furniture.hasSize()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addTextDetail(group, zzds.J(zzds.a0(context, R.string.size)), furniture.size!!, false)
                        }
                        if (furniture.hasColors()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addTextDetail(group, zzds.J(zzds.a0(context, R.string.colors)), furniture.colors()!!, false)
                        }
                        if (furniture.hasMaterials()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            viewHolder.addTextDetail(group, zzds.J(zzds.a0(context, R.string.materials)), furniture.materials!!, false)
                        }
                        // The parcel count is converted to text and flagged true, like the numeric
                        // dimension rows.
                        if (furniture.hasParcelCount()) {
                            viewHolder.addTextDetail(
                                viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++),
                                zzds.J(zzds.a0(context, R.string.parcel_count)),
                                furniture.parcelCount.toString(),
                                true
                            )
                        }

                        // The dynamic fields are sorted with ListSorting before rows are added,
                        // and each one takes the next slot after the fixed details.
                        val dynamicFields = furniture.dynamicFields()
                        ListSorting.sort(dynamicFields)
                        for (datasheetItem in furniture.dynamicFields()) {
                            val group = viewHolder.detailsColumn(moreInfoHolder, viewHolder.isLandscape, rowsPerColumn, position++)
                            val name = datasheetItem.name()
                            val icon = datasheetItem.icon()
                            val value = datasheetItem.valueAsString()
                            val numeric = datasheetItem.isNumeric()
                            val row = viewHolder.detailRows.obtain(group, DatasheetViewHolder.DetailRows.RowType.TEXT_ICON)
                            val iconView = row.icon!!
                            // An icon is drawn as text in the symbols font; fields without an icon
                            // hide the icon view, which is kept in the recycled row.
                            if (icon != null) {
                                iconView.setFont(symbolsFont)
                                iconView.text = icon
                                iconView.visibility = View.VISIBLE
                            } else {
                                iconView.visibility = View.GONE
                            }
                            row.title.text = name
                            // The value font comes from the font_numeric or font_general string
                            // resource, depending on whether the field is numeric.
                            row.value.setFont(
                                zzds.d0(
                                    viewHolder,
                                    if (numeric) R.string.font_numeric else R.string.font_general
                                )
                            )
                            row.value.text = value
                            group.addView(row.root)
                        }

                        // The second column and its separator are visible only in landscape.
                        if (viewHolder.isLandscape) {
                            moreInfoHolder.moreinfoContainer2.visibility = View.VISIBLE
                            moreInfoHolder.separator.visibility = View.VISIBLE
                        } else {
                            moreInfoHolder.moreinfoContainer2.visibility = View.GONE
                            moreInfoHolder.separator.visibility = View.GONE
                        }
                    }
                    // Fills the holder with the optional collection line, technical information
                    // and description.
                    3 -> {
                        val fullDescHolder = holder as FullDescView
                        val configuration = presenter.state().configuration!!
                        val furniture = configuration.furniture()
                        // Collection details need both a collection on the configuration and the
                        // enable_datasheet_collection resource flag; otherwise both views are
                        // hidden.
                        if (configuration.hasCollection() &&
                            viewHolder.resources.getBoolean(R.bool.enable_datasheet_collection)
                        ) {
                            val collection = configuration.collection()!!
                            if (collection.name().isNotEmpty()) {
                                // Builds a bold label followed by the name; for example, a label
                                // of "Range" and a collection named "Oak" give "<b>Range :</b>
                                // Oak".
                                val builder = StringBuilder(40).append("<b>")
                                var collectionLabel: String
                                // The label falls back step by step: the collection item's name,
                                // then its searchName(false), and finally the collection string
                                // resource when both are empty or when there is no catalog.
                                if (furniture.catalog() != null) {
                                    collectionLabel = furniture.catalog().searchConfiguration().collectionItem.name()
                                    if (collectionLabel.isEmpty()) {
                                        collectionLabel = furniture.catalog().searchConfiguration().collectionItem
                                            .searchName(false)
                                    }
                                } else {
                                    collectionLabel = ""
                                }
                                if (collectionLabel.isEmpty()) {
                                    builder.append(zzds.d0(viewHolder, R.string.collection))
                                } else {
                                    builder.append(collectionLabel)
                                }
                                fullDescHolder.collectionView.text =
                                    builder.append(" :</b> ").append(collection.name()).toString()
                                fullDescHolder.collectionView.visibility = View.VISIBLE
                            } else {
                                fullDescHolder.collectionView.visibility = View.GONE
                            }
                            // Technical information shows only when it is non-null.
                            val technicalInformation = collection.technicalInformation
                            if (technicalInformation != null) {
                                fullDescHolder.technicalInfoView.text = technicalInformation
                                fullDescHolder.technicalInfoView.visibility = View.VISIBLE
                            } else {
                                fullDescHolder.technicalInfoView.visibility = View.GONE
                            }
                        } else {
                            fullDescHolder.collectionView.visibility = View.GONE
                            fullDescHolder.technicalInfoView.visibility = View.GONE
                        }
                        // The description view is hidden when the furniture has no description.
                        val description = furniture.description
                        if (description != null) {
                            fullDescHolder.descriptionView.text = description
                            fullDescHolder.descriptionView.visibility = View.VISIBLE
                        } else {
                            fullDescHolder.descriptionView.visibility = View.GONE
                        }
                    }
                    // The album adapter is built and attached to the recycler only on the first
                    // bind; later binds only submit new items.
                    4 -> {
                        val albumAdapter = albumAdapter ?: PhotoAdapter(this@DatasheetFragment, 0f).also { newAdapter ->
                            val backgroundOptions = ThemeHelper.BackgroundOptions()
                            newAdapter.backgroundOptions = backgroundOptions
                            backgroundOptions.fill = TintableView.ButtonStyle.OPAQUE
                            backgroundOptions.shape = TintableView.ButtonShape.ROUNDED
                            backgroundOptions.color =
                                AppCompatResources.getColorStateList(newAdapter.context(), R.color.grey_0)
                            newAdapter.backgroundOptions!!.apply {
                                dividerOnTop = false
                                hasDivider = true
                                dividerColor =
                                    AppCompatResources.getColorStateList(newAdapter.context(), R.color.list_divider_light)
                            }
                            // The divider is 1dp converted to pixels with the display density; for
                            // example, a density of 2.0 gives 2 pixels.
                            newAdapter.backgroundOptions!!.dividerHeight = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                1f,
                                newAdapter.context().resources.displayMetrics
                            ).toInt()
                            newAdapter.notifyDataSetChanged()
                            // Photos use a fixed height from the
                            // furniture_description_image_height dimension, center-crop scaling,
                            // ARGB_8888 bitmaps and no captions.
                            newAdapter.fixedHeight = true
                            newAdapter.imageHeight =
                                viewHolder.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
                            newAdapter.notifyDataSetChanged()
                            newAdapter.photoStyle = PhotoStyle.CENTER_CROP
                            newAdapter.notifyDataSetChanged()
                            newAdapter.quality = Bitmap.Config.ARGB_8888
                            newAdapter.notifyDataSetChanged()
                            newAdapter.showsCaptions = false
                            newAdapter.notifyDataSetChanged()
                            // Photo events go through AlbumPhotoListener with this fragment.
                            newAdapter.listeners.add(AlbumPhotoListener(this@DatasheetFragment))
                            this@DatasheetFragment.albumAdapter = newAdapter

                            // The album scrolls horizontally with a single-span grid, and item
                            // spacing comes from the inside padding dimension.
                            val recycler = (holder as AlbumView).recycler
                            val layoutManager = GridLayoutManager(recycler.context, 1, RecyclerView.HORIZONTAL, false)
                            val setup = RecyclerSetup()
                            setup.recyclerView = recycler
                            setup.adapter = newAdapter
                            setup.layoutManager = layoutManager
                            setup.addDecoration(
                                viewHolder.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
                            )
                            // The setup is registered as a lifecycle listener before apply
                            // attaches everything to the recycler.
                            addLifecycleListener(setup)
                            setup.apply()
                        }
                        // Items are rebuilt from the album photos on every bind, each keyed by its
                        // index, and submitted through the adapter's main handler; nothing is
                        // submitted while the configuration is null.
                        presenter.state().configuration?.let { configuration ->
                            val albumPhotos = configuration.furniture().albumPhotos()
                            val photoItems = albumPhotos.indices.map { index ->
                                albumAdapter.createItem(index, albumPhotos[index])
                            }
                            albumAdapter.mainHandler.post { albumAdapter.submitItems(photoItems) }
                        }
                    }
                    else -> throw IllegalArgumentException("Unsupported view type : ${item.type}")
                }
            }
        }
    }

    /**
     * Handles only the visualize help tag, launching its showcase layout and returning true; any
     * other tag returns false and is left to other handlers.
     */
    override fun showHelp(tag: Any?): Boolean {
        if ("FURNITURE_SCREEN_VISUALIZE_ID" == tag) {
            ShowcaseLauncher(
                requireActivity(),
                null,
                R.layout.showcase_details_visualize,
                R.string.sentence_help_furniture,
                "FURNITURE_SCREEN_VISUALIZE_ID",
            ).invoke()
            return true
        }
        return false
    }

    /**
     * Asks the activity to show the visualize help only while HelpPreferences says it should still
     * be shown; the controller must be a BaseActivity for the cast.
     */
    override fun onNavigationHelpReady() {
        if (HelpPreferences.shouldShow(requireContext(), "FURNITURE_SCREEN_VISUALIZE_ID")) {
            (getController() as BaseActivity).showHelp("FURNITURE_SCREEN_VISUALIZE_ID")
        }
    }

    /**
     * Consumes back only while the album is open and asks the presenter to close it; popUpState is
     * not changed here, since only hideAlbum sets it back to HIDDEN.
     */
    override fun onBackPressed() = when {
        popUpState == PopUpState.ALBUM -> {
            presenter?.closeAlbum()
            true
        }
        else -> false
    }

    /**
     * The catalog controller is notified before it is cleared, and removing the listener stops
     * presenter callbacks into a detached fragment.
     */
    override fun onDetach() {
        catalogController?.onItemSelected(this)
        catalogController = null
        presenter?.removeListener(this)
        presenter = null
        super.onDetach()
    }

    /**
     * Saves the album state so onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_POP_UP, popUpState)
    }

    /**
     * Rebuilds the datasheet when the state is already loaded, for example when returning to the
     * screen, since no new load callback would arrive.
     */
    override fun onStart() {
        super.onStart()
        presenter?.let {
            if (it.state()?.isLoaded() == true) {
                runOnView(DatasheetRefresher(this))
            }
        }
    }

    /**
     * Log time spent on this page.
     */
    override fun onStop() {
        // Time is only tracked for a loaded state with a configuration, matching the
        // recordStartTime call in DatasheetRefresher; otherwise no event is sent.
        presenter?.let {
            if (it.state()?.isLoaded() == true) {
                it.state().configuration?.let { configuration ->
                    Analytics.trackElapsedAction(AnalyticsSink.EventAction.DATASHEET, configuration.furniture())
                }
            }
        }
        super.onStop()
    }

    /**
     * Function object passed to runOnView that rebuilds the whole datasheet from the presenter
     * state; it returns early when the presenter, catalog controller, configuration pair, adapter
     * or loaded configuration is missing.
     */
    private class DatasheetRefresher(private val fragment: DatasheetFragment) : (DatasheetViewHolder) -> Unit {
        override fun invoke(viewHolder: DatasheetViewHolder) {
            val presenter = fragment.presenter
            val catalogController = fragment.catalogController
            if (presenter == null || catalogController == null) {
                return
            }
            viewHolder.let {
                val pair = fragment.catalogItem?.configurationPair ?: return
                val adapter = fragment.adapter ?: return
                val configuration = presenter.state().configuration ?: return
                // Stores the loaded configuration back into the catalog item's pair before the
                // controller's startLoading is called.
                pair.configuration = configuration
                catalogController.startLoading()
                // Starts the elapsed-time measurement that onStop reports for the same furniture.
                Analytics.recordStartTime(AnalyticsSink.EventAction.DATASHEET, configuration.furniture())
                fragment.scheduleNavigationHelp()
                // Each presenter tab becomes one DescriptionItem, in the order the state lists
                // them.
                val tabs = ArrayList<DescriptionItem>()
                presenter.state().tabs.forEach {
                    tabs.add(DescriptionItem(adapter, it))
                }
                // Spacer items are added only when there are tabs, so an empty state submits an
                // empty list.
                if (tabs.isNotEmpty()) {
                    // With a header image, the top spacing is a fixed margin; without one, it is
                    // the action bar height plus a spacer, for example 56 + 16 = 72 pixels.
                    val topSpace = if (presenter.state().hasHeaderImage) {
                        it.resources.getDimensionPixelOffset(R.dimen.furniture_description_top_margin)
                    } else {
                        (fragment.getController() as BaseActivity).actionBarHeight() +
                            it.resources.getDimensionPixelOffset(R.dimen.furniture_description_items_spacer)
                    }
                    // The two spacer items differ by their boolean: false carries the top spacing
                    // and true the bottom spacing.
                    tabs.add(DescriptionItem(adapter, false, topSpace))
                    val bottomSpace = it.resources.getDimensionPixelOffset(R.dimen.furniture_description_bottom_margin)
                    tabs.add(DescriptionItem(adapter, true, bottomSpace))
                }
                // The list is submitted through the adapter's main handler instead of directly.
                adapter.mainHandler.post { adapter.submitItems(tabs) }
                // The header image loads the main photo with the shared glideOptions and a
                // thumbnail at 10% of the full size shown first; without a header image, the view
                // is hidden.
                if (presenter.state().hasHeaderImage) {
                    it.image().visibility = View.VISIBLE
                    it.image()
                        .set(
                            Glide.with(fragment)
                                .load(configuration.furniture().mainPhoto())
                                .apply(glideOptions)
                                .thumbnail(0.1f)
                        )
                } else {
                    it.image().visibility = View.GONE
                }
                // The placeholder is hidden once content has been submitted.
                it.placeholderView.value.visibility = View.GONE

                // Animate the content in when the recycler is not shown yet.
                if (it.recycler().visibility != View.VISIBLE) {
                    // Default delays are 200ms for the list and 400ms for the image; with no
                    // navigation section, or at the root, they become 300ms and 500ms.
                    var contentTiming = 200
                    var recyclerTiming = 400

                    val section = catalogController.state().navigation
                    if (section == null || section.isRoot) {
                        contentTiming = 300
                        recyclerTiming = 500
                    }

                    // Applied in INSTANT mode, these move the recycler toward the bottom and fade
                    // the image out immediately, so the animations below start from there.
                    ViewAnimator(it.recycler(), AnimationType.TO_THE_BOTTOM, null)
                        .setMode(AnimationMode.INSTANT)
                        .start()
                    ViewAnimator(it.image(), AnimationType.ALPHA_OUT, null)
                        .setMode(AnimationMode.INSTANT)
                        .start()

                    // Both views animate for 450ms; at the root, for example, the list moves from
                    // 300ms to 750ms and the image fades in from 500ms to 950ms.
                    val duration = 450L
                    val recyclerAnimator = ViewAnimator(it.recycler(), AnimationType.FROM_SIDE_VERTICAL, null)
                    recyclerAnimator.delay = contentTiming.toLong()
                    // The overshoot tension of 0.5 makes the list slightly pass its final position
                    // before settling.
                    recyclerAnimator.interpolator = OvershootInterpolator(0.5f)
                    recyclerAnimator.duration = duration
                    recyclerAnimator.start()

                    val imageAnimator = ViewAnimator(it.image(), AnimationType.ALPHA_IN, null)
                    imageAnimator.delay = recyclerTiming.toLong()
                    imageAnimator.duration = duration
                    imageAnimator.start()
                }
            }
        }
    }

    /**
     * KEY_POP_UP is the saved-state key for popUpState, and FURNITURE_ALBUM_FRAGMENT_TAG is shared
     * by showAlbum and hideAlbum. glideOptions shows placeholder_no_photo while loading and scales
     * the decoded image by LOW_HEAP_MULT.
     */
    companion object {
        private const val KEY_POP_UP = "FurnitureDescriptionFragmentPopUpState"
        private const val FURNITURE_ALBUM_FRAGMENT_TAG = "FurnitureAlbumFragmentTag"

        /**
         * GLIDE OPTIONS.
         */
        @JvmField
        val glideOptions: RequestOptions = zzds.e0(PhotoStyle.FIT_CENTER)
            .placeholder(R.drawable.placeholder_no_photo)
            .sizeMultiplier(ResourcesUtils.LOW_HEAP_MULT)
    }
}
