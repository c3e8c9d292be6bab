/*
 * Shows chooser categories in a recycler list and keeps their selection in step with the parts
 * passed in. onCreate builds the adapter together with a multiple-selection manager over it.
 * configureRecycler then registers the chooser controller as an adapter listener and wires up the
 * recycler, and onDestroyView removes that listener again. prepareItems turns category data into
 * list items wrapped in a load action, and setParts replaces the current selection. The loading
 * and empty states are pushed to the adapter on the UI thread.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.chooser.categories.actions.CategoriesLoadAction
import app.ralralix.listeners.EmptyAction
import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserGroup
import app.search.panel.ScreenHost
import app.ui.partchooser.ChooserCategoriesData
import app.ui.recycler.ActionModeSelector
import app.ui.recycler.RecyclerSetup
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ChooserCategories_Base(controllerInstanceKey: ScreenHost.Destination) : Chooser_Base(controllerInstanceKey) {

    /**
     * Built in onCreate over the adapter. Until then it is null, and setParts does nothing.
     */
    private var selectionManager: ActionModeSelector<ListItem<ChooserCategory, out FlexibleViewHolder>>? = null
    override var adapter: ChooserCategoriesData? = null

    /**
     * Posted to the UI thread because callers may run on another thread. Nothing happens if the
     * fragment has no activity.
     */
    override fun showLoading() {
        activity?.runOnUiThread {
            adapter?.showLoading()
        }
    }

    /**
     * Needs chooserController and adapter to be set, or the !! throws. The controller added here
     * as a listener is removed in onDestroyView. A vertical adapter gets one span, and any other
     * adapter gets two.
     */
    override fun configureRecycler() = runOnView { chooser ->
        val itemListener = chooserController!!
        val categoriesAdapter = adapter!!
        categoriesAdapter.listeners.add(itemListener)
        val spanCount = if (categoriesAdapter.isVertical) 1 else 2
        chooser.dataRecycler.let { recycler ->
            val layoutManager = GridLayoutManager(recycler.context, 1, if (!categoriesAdapter.isVertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
            addLifecycleListener(
                RecyclerSetup().apply {
                    recyclerView = recycler
                    adapter = categoriesAdapter
                    this.layoutManager = layoutManager
                    setSpanCount(spanCount)
                    addDecoration(chooser.resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins))
                    setEmptyView(chooser.emptyView)
                    setDataListener(this@ChooserCategories_Base)
                }
            )
        }
    }

    /**
     * Returns EmptyAction when no view is attached. Otherwise each subcategory of every mapped
     * category becomes one item, in map order. For example, two categories with 3 and 2
     * subcategories give 5 items.
     */
    override fun prepareItems(
        groups: List<ChooserGroup>,
        groupsCategories: Map<ChooserGroup, ChooserCategory>
    ): () -> Unit = runIfViewAttached<() -> Unit>(
        { EmptyAction }
    ) { _, _ ->
        val categoryItems = mutableListOf<ChooserCategoriesData.CategoryItem>()

        with(groupsCategories) {
            if (isNotEmpty()) {
                with(values) {
                    forEach {
                        it.subCategories.forEach { category -> categoryItems += adapter!!.CategoryItem(category) }
                    }
                }
            }
        }
        CategoriesLoadAction(this@ChooserCategories_Base, categoryItems)
    }

    override fun showEmpty() {
        activity?.runOnUiThread {
            adapter?.setItems(emptyList())
        }
    }

    /**
     * Acts only once the view exists and the controller, selection manager and adapter are all
     * set. The old selection is cleared first, so if no shade section resolves, nothing stays
     * selected.
     */
    override fun setParts(parts: List<PartChooserItem>) = runOnViewCreated {
        val listener = chooserController
        val selectionManager = selectionManager
        val adapter = adapter
        if (listener != null && selectionManager != null && adapter != null) {
            selectionManager.finishSelection()
            navigationItem.resolveSection(listener.shadeChooser)?.let { shade ->
                val visualizationCategories = AppController.interfaceStore.partChooser().buildCategories(parts, shade)
                visualizationCategories.forEach { category ->
                    selectionManager.selectItem(adapter.CategoryItem(category), true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ChooserCategoriesData(this, isConfiguratorMenuBottom).apply {
            selectionManager = ActionModeSelector(this, ActionModeSelector.SelectionMode.MULTIPLE_SELECTION)
        }
    }

    /**
     * Throws if adapter or chooserController is null at this point.
     */
    override fun onDestroyView() {
        adapter!!.listeners.remove(chooserController!!)
        super.onDestroyView()
    }
}
