/*
 * Builds and feeds a recycler list of part items for a chooser screen. Two boolean resources
 * decide between a one-column horizontal "mini" list and a vertical grid with subclass-chosen
 * columns. onCreate must run first: it builds the adapter and multi-selection helper, and every
 * later method quietly does nothing while they are null. configureRecycler wires the adapter,
 * layout manager and decorations into the content holder, and in fullscreen it also adds a
 * scroll-arrow button. Items arrive either through prepareItems, which returns a deferred update
 * action, or through setParts, which pairs each part with an optional header; the pendingScroll
 * flag links loading to one scroll to the first selected item.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import app.ui.partchooser.PartChooserAdapter
import app.search.panel.ScreenHost.Destination as ControllerInstanceKey
import app.navigation.chooser.ChooserContent
import com.talrerel.quadenix.android.optimumvariance.R
import app.ui.recycler.ActionModeSelector
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.util.runAfterLayout
import com.talrerel.quadenix.android.util.scrollToPositionIfAttached
import app.chooser.controller.PartChooser as PartChooserData
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.project.state.ProjectController
import app.ui.button.animation.NoOpAction as ItemsNoOpAction
import app.text.util.PhotoStyle
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ChooserItems_Base(controllerInstanceKey: ControllerInstanceKey) :
    Chooser_Base(
        controllerInstanceKey,
    ) {
    /**
     * Mini layout needs the menu at the bottom and the fullscreen resource off; lazy, so the
     * resource is read on first use rather than at construction.
     */
    private val isMiniLayout: Boolean by lazy {
        isConfiguratorMenuBottom && !isFullscreenEnabled
    }
    private val isFullscreenEnabled: Boolean by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
    }
    private val isMiniContentEnabled: Boolean by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_mini_content)
    }

    /**
     * Stays null until onCreate; every use goes through a null check, so calls made earlier have
     * no effect.
     */
    private var controller: PartChooserAdapter? = null

    /**
     * Hands the part adapter to the base class as its generic item adapter.
     */
    override val adapter: ItemAdapter<*>?
        get() = controller


    /**
     * Deferred until the view exists, because the adapter's loading state is shown inside it.
     */
    override fun showLoading() {
        runOnViewCreated {
            controller?.showLoading()
        }
    }

    override fun configureRecycler() {
        withContentHolder<ChooserHolder> {
            val holder = this
            controller?.let { controller ->
                chooserController?.let { controller.mListeners.add(it) }
                // Mini mode forces a single column because the list runs horizontally; otherwise a
                // subclass value such as 3 gives a three-column vertical grid.
                val columns: Int = when {
                    isMiniMode -> 1
                    else -> columnCount
                }
                val sectionMargins: Int = holder.resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
                val holdernew = RecyclerSetup().apply {
                    this.recyclerView = holder.dataRecycler
                    this.adapter = controller
                    // The manager starts with one span; setSpanCount below replaces it with the
                    // real column count.
                    this.layoutManager = GridLayoutManager(
                        holder.dataRecycler.context,
                        1,
                        if (isMiniMode) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
                        false
                    )
                    this.setSpanCount(columns)
                    this.addFixedViewTypes(R.layout.item_part_chooser_header, R.layout.item_part_chooser_header_light, R.layout.item_part_chooser_empty)
                    this.addDecoration(sectionMargins)
                    this.setEmptyView(holder.emptyView)
                    this.setDataListener(this@ChooserItems_Base)
                }
                // The setup object is registered for lifecycle callbacks instead of being applied
                // once here.
                addLifecycleListener(holdernew)

                // Scroll arrow button, only in the fullscreen layout
                if (isFullscreenEnabled && !isMiniMode) {
                    layoutInflater.inflate(R.layout.fragment_part_chooser_content_scroll_arrow, holder.view as ViewGroup, false).apply {
                        val marginParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            // Converts 4 dp to pixels, for example 8 px at density 2.0; the bottom
                            // margin adds the back button size (say 96 + 8 = 104 px) so the arrow
                            // sits above that button.
                            val contentMargin: Int = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                4f,
                                holder.context.resources.displayMetrics
                            ).toInt()
                            setMargins(contentMargin, contentMargin, contentMargin, backButtonSize.plus(contentMargin))
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            addRule(RelativeLayout.ALIGN_PARENT_END)
                        }

                        /**
                         * Initially the button is hidden
                         * and the holder is not marked as loaded.
                         */
                        isGone = true
                        holder.hasLoaded = false
                        (holder.view as ViewGroup).addView(this, marginParams)

                        // One click scrolls two thirds of the screen
                        activity?.let {
                            // Reads the full display size in pixels into a Point.
                            val px = Point().also { point ->
                                it.windowManager.defaultDisplay.getSize(point)
                            }
                            // Dividing by 1.5 gives two thirds of the screen; this branch only
                            // runs with mini mode off, so a 1920 px height yields 1280.0,
                            // truncated to 1280 px per click.
                            val pixelToScroll = (if (isMiniMode) px.x else px.y) / 1.5
                            setOnClickListener(
                                ScrollToPositionClick(pixelToScroll.toInt(), this, this@ChooserItems_Base, holder)
                            )
                        }


                        // The holder keeps the arrow view so later updates can show or hide it.
                        holder.contentContainer = this
                    }
                    // Layout and scroll listeners are attached only in the fullscreen grid, where
                    // the arrow exists.
                    holder.dataRecycler.addOnLayoutChangeListener(ItemsLayoutChangeListener(this@ChooserItems_Base))
                    holder.dataRecycler.addOnScrollListener(ItemsScrollListener(this@ChooserItems_Base))
                }

                controller.setStickyHeaders(true)
                // Armed so that the next setParts scrolls once to the first selected item.
                pendingScroll = true

                // Each subclass flag switches on one adapter display style; subclasses can combine
                // them.
                if (isSelectable) {
                    controller.isLightTheme = true
                }

                if (isSearchable) {
                    controller.isRoundMini = true
                }

                if (isSectioned) {
                    controller.fadePhoto = true
                }

                if (isDraggable) {
                    controller.fadeText = true
                }

                if (isSelectable) {
                    // Item width depends on the measured recycler width, margins and column count,
                    // so it is computed only after layout.
                    runAfterLayout(
                        viewState,
                        holder.dataRecycler,
                        ItemWidthComputation(
                            holder,
                            sectionMargins,
                            columns,
                            controller
                        )
                    )
                }
            }
        }
    }

    override fun prepareItems(
        groups: List<PartChooserData.ChooserGroup>,
        categories: Map<PartChooserData.ChooserGroup, PartChooserData.ChooserCategory>,
    ): () -> Unit {
        // With no attached view the result is a no-op action; otherwise the list is built now and
        // applied only when the returned action is invoked.
        return runIfViewAttached<() -> Unit>({ ItemsNoOpAction }) { _, _ ->
            val newItems = ArrayList<ListItem<PartChooserItem, out FlexibleViewHolder>>()
            val addSections: Boolean = navigationItem.displayMode == ChooserContent.DisplayMode.ALL_ITEMS_WITH_SECTIONS
            val isSpringboardMode: Boolean = navigationItem.displayMode == ChooserContent.DisplayMode.SPRINGBOARD_ITEMS
            controller?.let { controller ->
                groups.forEach { chooserGroup ->
                    if (isSpringboardMode) {
                        // Springboard mode lists every section's items in order; an item gets a
                        // header only when its section has a shade category, and that section's
                        // header must then be non-null or the !! throws.
                        chooserGroup.sections.forEach { section ->
                            val header: PartChooserAdapter.PartChooserHeaderItem? = section.shadeCategory?.let {
                                controller.createHeaderItem(section.header!!)
                            }
                            section.items.forEach { part ->
                                newItems.add(controller.createContentItem(part, header))
                            }
                        }
                    } else {
                        // Group headers appear only in the all-items-with-sections mode; in any
                        // other mode items carry no header.
                        val sectionHeader: PartChooserAdapter.PartChooserHeaderItem? = if (addSections) {
                            chooserGroup.sectionHeader?.let { header: PartChooserItem ->
                                controller.createHeaderItem(header)
                            }
                        } else {
                            null
                        }
                        // A non-empty category map filters each group down to its mapped category,
                        // so a group with no entry adds nothing; an empty map keeps every item of
                        // every group.
                        val groupParts: Collection<PartChooserItem> = if (categories.isNotEmpty()) {
                            categories[chooserGroup]?.items ?: emptyList()
                        } else {
                            chooserGroup.allItems
                        }
                        groupParts.forEach { part ->
                            newItems.add(controller.createContentItem(part, sectionHeader))
                        }
                    }
                }
            }
            // The collected items go into the update action unapplied; an absent adapter yields an
            // action with an empty list.
            ItemsUpdateAction(this@ChooserItems_Base, newItems)
        }
    }

    /**
     * Clears the list and rearms the one-time scroll for the next data set.
     */
    override fun showEmpty(): Unit = runOnViewCreated {
        controller?.let { controller ->
            pendingScroll = true
            controller.updateDataSet(emptyList())
        }
    }

    /**
     * Each part brings its own section header, turned into a header item when present.
     */
    override fun setParts(items: List<PartChooserItem>): Unit = runOnViewCreated {
        val holder = it
        controller?.let { controller ->
            val newItems = ArrayList<ListItem<PartChooserItem, out FlexibleViewHolder>>()

            items.forEach {
                val header: PartChooserAdapter.PartChooserHeaderItem? = it.sectionHeader()?.let { header -> controller.createHeaderItem(header) }
                newItems.add(controller.createContentItem(it, header))
            }

            // The selection helper is given the freshly built list.
            actionMode?.replaceSelection(newItems)

            // Scroll once to the first selected item
            if (pendingScroll) {
                // An empty list drops the pending scroll; with a selection it scrolls to the first
                // selected position; with none but a non-empty adapter it gives up without
                // scrolling; with neither it waits for a later call.
                if (newItems.isEmpty()) {
                    pendingScroll = false
                } else {
                    val selectedIndex = controller.selectedPositions
                    if (selectedIndex.isNotEmpty()) {
                        pendingScroll = false
                        scrollToPositionIfAttached(viewState, holder.dataRecycler, selectedIndex[0])
                    } else if (!controller.isEmpty) {
                        pendingScroll = false
                    }
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // A missing chooser controller or shade chooser stops creation with an exception, since
        // the adapter cannot be built without its configuration.
        val configuration = chooserController?.shadeChooser?.configuration
            ?: throw IllegalStateException("No controller during init")
        controller = PartChooserAdapter(this, configuration, isMiniMode).also {
            // The photos take the style the furniture's catalog sets for this page's kind.
            it.photoStyle = createCatalogFilter(configuration.furniture().catalog())
            // Multiple selection is tied to this adapter, so it must be created together with it.
            actionMode = ActionModeSelector(it, ActionModeSelector.SelectionMode.MULTIPLE_SELECTION)
        }
    }

    /**
     * Shared by configureRecycler, showEmpty and setParts; true means a scroll to the selection is
     * still owed.
     */
    var pendingScroll: Boolean = false
    private var actionMode: ActionModeSelector<ListItem<PartChooserItem, out FlexibleViewHolder>>? = null

    override fun onDestroyView() {
        chooserController?.let {
            // Removed before the base class tears the view down, matching the add in
            // configureRecycler.
            controller?.mListeners?.remove(it)
        }
        super.onDestroyView()
    }

    val isMiniMode: Boolean get() = isMiniLayout
    val isSelectable: Boolean get() = isMiniContentEnabled

    /**
     * Each of the abstract properties below is read in configureRecycler, which sets the adapter
     * and layout from them.
     */
    abstract val isSectioned: Boolean
    abstract val isSearchable: Boolean
    abstract val isDraggable: Boolean
    abstract val columnCount: Int

    /**
     * Shows the item of the given step in the list.
     */
    override fun showConfiguration(itemStep: ProjectController.ItemStep): Unit {
        // The header is found right away, while the position lookup waits for the view; the lookup
        // uses a newly created content item, not one already held in the list.
        controller?.let {
            val part = itemStep.item
            // The header is looked up by the part's section number; none (or another kind) leaves
            // the item without header.
            val header = it.getSectionHeader(part.sectionNumber().toInt()) as? PartChooserAdapter.PartChooserHeaderItem
            runOnViewCreated {
                controller?.let { adapter ->
                    // An item not listed (position -1) has nothing to show; a listed one drops its
                    // cached state so its new step shows, and comes into view.
                    val position = adapter.getGlobalPositionOf(adapter.createContentItem(part, header))
                    if (position >= 0) {
                        adapter.refreshItem(position)
                        adapter.smoothScrollToPosition(position)
                    }
                }
            }
        }
    }

    /**
     * Called once in onCreate to give the adapter its photo style.
     */
    abstract fun createCatalogFilter(catalog: Catalog): PhotoStyle

    /**
     * Hands the scroll-arrow update to the view, to run against the current view.
     */
    fun reloadChooserItems() {
        runOnView(ItemsScrollArrowUpdate(this))
    }
}
