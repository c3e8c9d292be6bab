/*
 * Shows home slides in a RecyclerView grid and keeps its single selection in step with the
 * controller for the HOME screen. onAttach looks that controller up and registers this fragment as
 * its panel, onCreate builds the slide adapter and a single-selection selector over it, and
 * onCreateView wires the recycler through a RecyclerSetup. On each start the list is rebuilt from
 * the controller's slides and the controller's selected slide is reflected. The many non-null
 * assertions rely on onAttach and onCreate having already run, and onDetach drops the controller
 * again.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.ActionModeSelector
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import app.ui.recycler.item.ListItem
import app.cart.HomeSlideAdapter
import app.home.listener.HomeSlideListener
import app.search.panel.HomeSlidesView
import app.search.panel.ScreenHost
import app.search.panel.SlidePanel
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

class HomeSlideGridFragment : BaseFragment<HomeSlideGridFragment.SlidesViewHolder>(), SlidePanel, HomeSlideListener, ItemAdapter.DataListener {
    private var controller: HomeSlidesView? = null
    var selectionAdapter: ActionModeSelector<ListItem<*, *>>? = null
    var slideAdapter: HomeSlideAdapter? = null

    override fun showEmptyState() {
        val items: MutableList<HomeSlideAdapter.SlideItem> = ArrayList()
        // Needs onAttach (controller) and onCreate (slideAdapter) to have run first; one item is
        // built per slide, in the controller's order.
        for (homeSlide: HomeSlide in controller!!.getState().slides) {
            items.add(slideAdapter!!.createSlideItem(homeSlide))
        }
        // The padding item is added only when there is at least one slide and arguments exist. For
        // example, 3 slides with padding 24 give 4 items, the last being the padding item, while 0
        // slides give an empty list even if padding is set.
        if (items.isNotEmpty() && arguments != null) {
            val padding: Int = arguments!!.getInt("HOME_SLIDES_PADDING_TAG", 0)
            if (padding > 0) {
                // Extra padding item appended after the slides
                items.add(
                    slideAdapter!!.SlideItem(true, padding)
                )
            }
        }
        val adapter = slideAdapter!!
        // Submission is posted to the adapter's handler, so it runs later; showSlides below runs
        // first, against the items the adapter held before.
        adapter.handler.post {
            adapter.submitItems(items)
        }
        showSlides(UpdateType.SILENT)
    }

    override fun onHomeSlideSelected(slide: HomeSlide, position: Int) {
        // The tapped slide is selected in the selector, then the controller is asked to show its
        // details with focus.
        selectionAdapter!!.handleItemClick(slideAdapter!!.createSlideItem(slide))
        controller?.showSlideDetails(this, slide, UpdateType.GIVE_FOCUS)
    }

    override fun onPhotoPointSelected(information: PhotoPointOfInformation?) {}

    override fun showSlides(type: UpdateType) {
        val details: HomeSlide? = controller!!.getState().selectedSlide
        // Mirrors the controller's state: no selected slide clears the selection, otherwise a
        // fresh item for that slide is selected.
        if (details == null) {
            selectionAdapter!!.finishSelection()
        } else {
            selectionAdapter!!.selectItem(
                slideAdapter!!.createSlideItem(details), true
            )
        }
    }

    override fun createContentHolder(view: View): SlidesViewHolder {
        return SlidesViewHolder(view)
    }

    override fun refresh() {}
    override fun onDataAvailable() {
        // Data arriving while the fragment is not resumed leaves the selection alone; onStart
        // re-syncs it through showEmptyState.
        if (isResumed) {
            showSlides(UpdateType.SILENT)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = getController().findScreen(ScreenHost.Destination.HOME) as HomeSlidesView
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement HomeController")
        }
        controller!!.showPanel(this)
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        slideAdapter = HomeSlideAdapter(this)
        slideAdapter!!.listeners.add(this)
        selectionAdapter = ActionModeSelector(
            slideAdapter!!, ActionModeSelector.SelectionMode.SINGLE_SELECTION
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflateView(
            inflater, container,
            savedInstanceState, R.layout.fragment_home_slides_grid
        )
        runOnView { holder: SlidesViewHolder ->
            holder.recyclerView.setHasFixedSize(true)
            val recycler: RecyclerView = holder.recyclerView
            val adapter: HomeSlideAdapter = slideAdapter!!
            // Two columns in landscape, one in portrait; the layout manager starts with one span
            // and setSpanCount applies the real count.
            val spanCount: Int = if (holder.isLandscape) 2 else 1
            val recyclerSetup = RecyclerSetup()
            recyclerSetup.recyclerView = recycler
            recyclerSetup.adapter = adapter
            recyclerSetup.layoutManager = GridLayoutManager(
                recycler.context, 1, 1, false
            )
            recyclerSetup.setSpanCount(spanCount)
            recyclerSetup.addDecoration(
                holder.resources.getDimensionPixelOffset(R.dimen.homeslides_recyclers_itemsmargin)
            )
            recyclerSetup.setDataListener(this)
            recyclerSetup.setEmptyView(holder.emptyView)
            // The configured setup is handed to the fragment's lifecycle listeners.
            addLifecycleListener(recyclerSetup)
        }
        return view
    }

    override fun onDetach() {
        // The controller forgets this panel before the reference is dropped. After that, only the
        // null-safe calls can run.
        controller?.removePanel(this)
        controller = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Every start rebuilds the item list and re-applies the selection.
        showEmptyState()
    }

    override fun hideEmptyState() {}

    class SlidesViewHolder(v: View) : BaseViewHolder(v) {
        /**
         * Views are looked up lazily on first access, once the holder's view exists.
         */
        val recyclerView: RecyclerView by lazy { findViewById(R.id.fragment_home_slides_recycler) }
        val emptyView: View by lazy { findViewById(R.id.fragment_home_slides_empty) }
    }

    /**
     * SILENT is used for refreshes from state or data; GIVE_FOCUS is passed when the user taps a
     * slide.
     */
    enum class UpdateType {
        SILENT, GIVE_FOCUS
    }
}
