/*
 * Lists the configurations in a SenderView controller's selection, each with its selected flag,
 * and forwards taps and check changes back to that controller. The controller is looked up and
 * initialised in onAttach, the ConfigurationAdapter is built in onCreate with this fragment as its
 * selection and change listener, and onCreateView wires the recycler. onStart calls refresh, which
 * rebuilds the items from the controller when RefreshHelper allows it and posts them to the
 * adapter.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.ConfigurationAdapter
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck as RefreshHelper
import app.ralralix.listeners.FragmentViewAction
import app.search.panel.ScreenHost
import app.search.panel.SenderView
import app.search.views.RecapListListener
import app.search.views.RecapListView
import app.showcase.BaseViewHolder
import app.text.util.PhotoStyle
import app.ui.recycler.RecyclerSetup
import com.google.common.collect.Lists
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.LinearLayoutManager
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class ToolRecapList : BaseFragment<ToolRecapList.ToolRecapListViewHolder>(), RecapListView, RecapListListener {
    private var adapter: ConfigurationAdapter? = null

    private var recapController: SenderView? = null

    override fun createContentHolder(view: View): ToolRecapListViewHolder {
        return ToolRecapListViewHolder(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A non-null cast: a screen of another type fails here with a cast exception.
        recapController = getController().findScreen(getTargetedController()) as SenderView
        if (recapController == null) {
            throw ClassCastException("${activity!!.localClassName} must implement RecapController")
        }
        // Nothing done here is undone in onDetach, which only drops the reference.
        recapController!!.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ConfigurationAdapter(
            this,
            PhotoStyle.CENTER_CROP,
            getTargetedController() !== ScreenHost.Destination.RECAP_PROJECT,
        )
        // Registered on both listener lists so that adapter events reach this fragment's
        // RecapListListener callbacks.
        adapter!!.selectionListeners.add(this)
        adapter!!.changeListeners.add(this)
    }

    override fun onConfigurationTapped(config: Configuration, itemPosition: Int) {
        // Assumes the fragment is attached; after onDetach the reference is null and the !!
        // throws.
        recapController!!.selectConfiguration(config)
    }

    override fun setConfigurationChecked(config: Configuration, selected: Boolean) {
        recapController!!.setConfigurationSelected(config, selected)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        // Relies on onCreate having built the adapter, which the fragment lifecycle runs before
        // onCreateView.
        val recapAdapter = adapter!!
        val manager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        // stackFromEnd is set before the same manager is given to both the setup and the recycler.
        manager.stackFromEnd = true
        val setup = RecyclerSetup()
        setup.recyclerView = recycler
        setup.adapter = recapAdapter
        setup.layoutManager = manager
        recycler.layoutManager = manager
        // The setup holds the recycler, the adapter and the manager, and is handed to the
        // fragment's lifecycle listeners.
        addLifecycleListener(setup)
        return view
    }

    override fun onDetach() {
        recapController = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Called with no refreshables, so whether items are rebuilt on start depends on how
        // RefreshHelper.shouldRefresh treats an empty set.
        refresh()
    }

    override fun refresh(vararg refreshables: Refreshable) {
        super.refresh(*refreshables)
        if (RefreshHelper.shouldRefresh(null, false, *refreshables)) {
            val items: ArrayList<ConfigurationAdapter.ConfigurationItem> =
                Lists.newArrayListWithCapacity(recapController!!.configurationSelection.size)
            // Each entry yields a configuration and its selected flag, and both go into the item
            // together with the adapter.
            for ((configuration, selected) in recapController!!.configurationSelection) {
                val item = ConfigurationAdapter.ConfigurationItem(adapter!!, configuration, selected)
                items.add(item)
            }
            val recapAdapter = adapter!!
            // Submission is posted to the adapter's main handler, so the list updates after
            // refresh returns.
            recapAdapter.mainHandler.post { recapAdapter.submitItems(items) }
        }
    }

    class ToolRecapListViewHolder(view: View) : BaseViewHolder(view) {
        override fun onCreate2(savedInstanceState: Bundle?) = Unit
    }
}
