/*
 * Shows the recap of one configuration as a vertical list, fed by a SenderView controller that the
 * fragment finds on attach and registers with as its sub view. Every step that touches the list
 * goes through withConfiguration, so the adapter is built in onCreate, filled in onStart and saved
 * from onRecapChanged only while the controller's configuration has a furniture. Rebuilding the
 * items and saving the configuration are packaged as the ItemsRefresher and ConfigurationSaver
 * functions. The controller reference is set in onAttach and cleared in onDetach, and every later
 * use goes through ?., so the callbacks do nothing outside that window.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.RecapAdapter2
import app.catalog.tasks.CategoryRepository
import app.data.db.DataLayer
import app.model.RecapContent
import app.ralralix.listeners.FragmentViewAction
import app.search.panel.ProgressView
import app.search.panel.SenderView
import app.search.views.RecapItemView
import app.showcase.BaseViewHolder
import app.ui.recycler.RecyclerSetup
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

class ToolRecapItem : BaseFragment<ToolRecapItem.ToolRecapItemViewHolder>(), RecapItemView, ProgressView {
    /**
     * Stays null when the configuration had no furniture at onCreate; every use goes through ?.,
     * so in that case the list stays empty and the progress and recap callbacks do nothing.
     */
    private var adapter: RecapAdapter2? = null

    private var recapController: SenderView? = null

    override fun createContentHolder(view: View): ToolRecapItemViewHolder {
        return ToolRecapItemViewHolder(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The screen is looked up by this fragment's targeted destination; a null lookup reaches
        // the explicit exception below, while a screen of another type fails the cast itself.
        recapController = getController().findScreen(getTargetedController()) as SenderView?
        if (recapController == null) {
            throw ClassCastException(
                "${activity?.localClassName ?: "No activity"} must implement RecapController",
            )
        } else {
            // Hands this fragment to the controller as its sub view; onDetach removes it again
            // before dropping the reference.
            recapController!!.setSubView(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        withConfiguration { configuration ->
            val furniture = configuration.furniture()
            // The category is fetched from the CATEGORIES repository by passing the furniture's id
            // as a position; DataLayer.instance must already exist or the !! throws.
            adapter = RecapAdapter2(
                this,
                this,
                furniture,
                (DataLayer.instance!!.get(DataLayer.DataType.CATEGORIES) as CategoryRepository)
                    .getCategoryByPosition(furniture.id()),
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false because the fragment returns the view and the container
        // adds it.
        return inflater.inflate(R.layout.basic_recycler, container, false).also { view ->
            viewState.bind(view, savedInstanceState, FragmentViewAction(this))
            val recyclerView = view.findViewById<View>(R.id.recycler) as RecyclerView
            recyclerView.setHasFixedSize(true)
            adapter?.also {
                // The linear setup is registered as a lifecycle listener only when an adapter
                // exists, so with no furniture the recycler gets no adapter.
                addLifecycleListener(RecyclerSetup.createLinear(recyclerView, it, LinearLayoutManager.VERTICAL))
            }
        }
    }

    override fun onDetach() {
        // Removed before the reference is nulled so the controller no longer holds this detached
        // fragment.
        recapController?.removeSubView(this)
        recapController = null
        super.onDetach()
    }

    override fun onRecapChanged() {
        recapController?.also { sender ->
            adapter?.also {
                // When the recap changes, the current configuration is saved, the selection
                // cleared and the controller closed, in ConfigurationSaver's order.
                withConfiguration(ConfigurationSaver(it, sender))
            }
        }
    }

    override fun getSenderFormResult(): SenderFormResult? = recapController?.senderForm

    override fun onStart() {
        super.onStart()
        // Each start rebuilds the items from the controller's project, so returning to the
        // fragment shows current recap lines.
        adapter?.also { recapAdapter ->
            recapController?.also { sender -> withConfiguration(ItemsRefresher(recapAdapter, sender)) }
        }
    }

    override fun showProgress() {
        adapter?.also {
            // Re-selecting the stored position, or clearing when there is none, reapplies the
            // selection state when progress is shown.
            val position = it.selectedPosition
            if (position != null) {
                it.selectPosition(position)
            } else {
                it.clearSelection()
            }
        }
    }

    override fun hideProgress() = Unit

    override fun setRefreshing(refreshing: Boolean) = Unit

    override fun openCatalog(configuration: Configuration) {
        activity?.also {
            CatalogActivity.startDatasheet(it, configuration.furniture(), null)
        }
    }

    override fun showError() = Unit

    class ToolRecapItemViewHolder(view: View) : BaseViewHolder(view) {
        override fun onCreate2(savedInstanceState: Bundle?) = Unit
    }

    private class ItemsRefresher(
        private val adapter: RecapAdapter2,
        private val sender: SenderView
    ) : (Configuration) -> Unit {
        override fun invoke(configuration: Configuration) {
            configuration.furniture()?.also {
                val refresh = adapter.itemCount > 0
                val recap =
                    ProjectRecapView.classicUsage(configuration, sender.project)
                val items = ArrayList<RecapAdapter2.RecapItem>()
                // Each entry that RecapContent.from returns (called with true) is wrapped in a
                // RecapItem bound to this adapter.
                for (item in RecapContent.from(recap.items, true)) {
                    items.add(RecapAdapter2.RecapItem(this.adapter, item))
                }
                // Submission is posted to the adapter's main handler, so the list changes only
                // after this call returns.
                adapter.mainHandler.post { adapter.submitItems(items) }
                if (refresh) {
                    adapter.notifyItemRangeChanged(0, adapter.itemCount)
                }
            }
        }
    }

    private class ConfigurationSaver(
        private val adapter: RecapAdapter2,
        private val sender: SenderView
    ) : (Configuration) -> Unit {
        override fun invoke(configuration: Configuration) {
            // Persistence comes first, then the selection is cleared and the sender closed;
            // DataLayer.instance must be set or the !! throws.
            DataLayer.instance!!.configurationStore().insertConfiguration(configuration)
            adapter.clearSelection()
            sender.close()
        }
    }

    // Runs the action only when the controller's configuration has a furniture.
    private val withConfiguration: ((Configuration) -> Unit) -> Unit = { action ->
        recapController?.configuration?.let {
            // A missing controller or configuration is skipped the same way as a configuration
            // without furniture.
            if (it.hasFurniture()) it else null
        }?.also(action)
    }
}
