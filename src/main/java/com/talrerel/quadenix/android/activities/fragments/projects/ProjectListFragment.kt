/*
 * Shows the projects supplied by a ProjectNavigation controller in a vertical list, either inside
 * a drawer or as a normal activity screen, depending on the opening mode stored in the arguments.
 * newInstance writes that mode and an optional navigation item into the arguments. onAttach uses
 * the mode to find the matching controller and registers as its listener, and onCreate builds the
 * adapter that forwards item events to that controller. The controller then pushes the current
 * projects through setLoading and triggers the loading state and search bar through refresh.
 * onDetach notifies the controller and drops the reference.
 */
package com.talrerel.quadenix.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activities.base.BaseActivity
import app.cart.ProjectAdapter
import app.search.panel.ProjectNavigation
import app.search.panel.ProjectSelection
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper
import app.ui.recycler.RecyclerSetup
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectListFragment : BaseFragment<ProjectListFragment.ProjectHolder>(), ProjectSelection {

    private var projectController: ProjectNavigation? = null
    private var navigationItem: ProjectNavigationItem? = null
    private var adapter: ProjectAdapter? = null
    /**
     * Recomputed on every read from the opening mode, so drawer and normal screens get different
     * horizontal insets for both the list items and the empty view.
     */
    private val sideMargin: Int get() = resources.getDimensionPixelOffset(
        if (openingMode === OpeningMode.DRAWER)
            R.dimen.projects_side_margin_indrawer
        else
            R.dimen.projects_side_margin
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lookup must mirror newInstance: DRAWER looks up PROJECTS_IN_DRAWER and any other
        // mode looks up PROJECTS_IN_ACTIVITY, and the result is cast to ProjectNavigation.
        projectController = getController().findScreen(
            if (openingMode === OpeningMode.DRAWER)
                ScreenHost.Destination.PROJECTS_IN_DRAWER
            else
                ScreenHost.Destination.PROJECTS_IN_ACTIVITY
        ) as ProjectNavigation
        projectController ?: throw ClassCastException("${activity!!.localClassName} must implement AppProjectController")

        projectController!!.addListener(this)
        // The initial fragment replacement is requested only when the controller has no back
        // history, so reattaching over an existing stack leaves that stack in place.
        if (!projectController!!.canGoBack()) projectController!!.replaceFragment(openingMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the same key that newInstance writes. The item may be null, and getArguments()!!
        // throws if the fragment was created without arguments.
        navigationItem = getArguments()!!.getParcelable<Parcelable>("NAVIGATION_ITEM_KEY") as ProjectNavigationItem?
        this.adapter = ProjectAdapter(this, sideMargin).apply {
            setStableIds(true)
            listeners.add(projectController!!)
        }
    }

    override fun createContentHolder(contentView: View): ProjectHolder = ProjectHolder(contentView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_project_list)
        runOnView { holder ->
            holder.recyclerView.setHasFixedSize(true)
            holder.emptyView.setPadding(
                sideMargin,
                holder.emptyView.getPaddingTop(),
                sideMargin,
                holder.emptyView.getPaddingBottom()
            )
            // The empty view is registered with the recycler setup, and the setup follows this
            // fragment's lifecycle rather than the holder's.
            val setup = RecyclerSetup.createLinear(holder.recyclerView, this.adapter!!, RecyclerView.VERTICAL)
                .addDecoration(holder.resources.getDimensionPixelOffset(R.dimen.projects_recyclers_itemsmargin))
                .setEmptyView(holder.emptyView)
            this@ProjectListFragment.addLifecycleListener(setup)
        }
        return view
    }

    override fun setLoading(loading: Boolean) {
        // Sampled before the new items are submitted, so the change animation runs only when the
        // list already showed something; the first load goes in without it.
        val animate = this.adapter!!.getItemCount() > 0
        // Each project returned for the current loading flag becomes one adapter item, collected
        // into a mutable list so that anchors can be appended.
        val items = projectController!!.getProjects(loading).mapTo(ArrayList()) {
            this.adapter!!.ProjectItem(it)
        }
        // Anchors are added only when at least one project came back, so an empty result stays
        // empty and the empty view can show. For example, three projects in NORMAL mode give five
        // items, with the controller-spacing anchor followed by the buttons-bar anchor; in DRAWER
        // mode the same three projects give four.
        if (!items.isEmpty()) {
            if (openingMode === OpeningMode.NORMAL) {
                // Add the anchor for the controller's spacing
                items += this.adapter!!.ProjectItem(false, getController().scrollOffset())
            }
            // Add the anchor for the buttons bar
            items += this.adapter!!.ProjectItem(true, resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height))
        }

        this.adapter!!.submitItems(items)
        // Rebinds every position, anchors included, once the new list is in place.
        if (animate) {
            this.adapter!!.notifyItemRangeChanged(0, this.adapter!!.getItemCount())
        }
        // The loading view is hidden after every update, whether or not any projects came back.
        runOnView { it.loadingView.hideDelayed() }
    }

    override fun showError() {
    }

    override fun onProjectSelected(deletedProject: Project) {
    }

    override fun refresh(vararg refreshables: Refreshable) {
        // Nothing happens unless the check accepts a PROJECTS refresh for the given refreshables.
        if (RefreshCheck.shouldRefresh(Refreshable.PROJECTS, false, *refreshables)) {
            runOnView { it.loadingView.showWhenAdapterEmpty(this.adapter!!) }
            // The search bar is shown only for a navigation item in SEARCH_RESULT mode; with no
            // item it is hidden.
            projectController!!.setSearchVisible(navigationItem?.displayMode === ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
        }
    }

    override fun onDetach() {
        // The controller is notified before the reference is cleared, so any later
        // projectController!! in this fragment would throw.
        projectController!!.onItemSelected(this)
        projectController = null
        super.onDetach()
    }

    companion object {
        @JvmStatic
        fun newInstance(targetedController: ScreenHost.Destination, item: ProjectNavigationItem?): ProjectListFragment {
            val fragment = ProjectListFragment()
            val bundle = Bundle()
            BaseFragment.putOpeningArguments(
                bundle,
                if (targetedController == ScreenHost.Destination.PROJECTS_IN_ACTIVITY)
                    BaseFragment.OpeningMode.NORMAL
                else
                    BaseFragment.OpeningMode.DRAWER,
                null
            )
            bundle.putParcelable("NAVIGATION_ITEM_KEY", item)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    class ProjectHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Built on first access, which also sets the loading text on the label inside
         * item_loading_layout.
         */
        val loadingView: FadeAnimationHelper by lazy {
            // Loading label resolved through the holder
            val text = zzds.d0(this, R.string.loading)
            FadeAnimationHelper(itemView.findViewById(R.id.item_loading_layout)).also {
                (it.target.findViewById<View>(R.id.item_loading_text) as TextView).setText(text)
            }
        }
        /**
         * Both views are looked up lazily, on their first use.
         */
        val recyclerView: RecyclerView by lazy { findView(R.id.fragment_project_recycler) as RecyclerView }
        val emptyView: View by lazy { findView(android.R.id.empty) }
    }
}
