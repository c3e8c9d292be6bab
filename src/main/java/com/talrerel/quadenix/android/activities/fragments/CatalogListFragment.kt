/*
 * Lists catalogs and hands a clicked catalog to a CatalogController that the host provides. The
 * controller is looked up in onAttach and dropped in onDetach. The adapter is made in onCreate,
 * with this fragment as its click listener. refresh loads catalogs only while the adapter is
 * empty. It queues an Rx stream that reads them on a computation thread, adds each one to a shared
 * list on the main thread, and passes that list on when the stream completes.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.util.TypedValue

import androidx.recyclerview.widget.RecyclerView

import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Catalog

import app.cart.CatalogAdapter
import app.search.panel.catalog.CatalogController
import app.showcase.listener.CatalogClickListener
import app.showcase.BaseViewHolder
import app.ui.recycler.RecyclerSetup
import app.ralralix.listeners.CatalogItemAdder
import app.ralralix.listeners.CatalogItemsUpdater
import app.ralralix.listeners.ThrowableMessageConsumer
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import app.data.db.DataLayer
import com.talrerel.quadenix.core.data.sources.CatalogEmitter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CatalogListFragment : BaseFragment<CatalogListFragment.CatalogViewHolder>(), CatalogClickListener {
    internal var catalogController: CatalogController? = null
    internal var adapter: CatalogAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getTargetedController chooses which screen is looked up, and the result is cast to
        // CatalogController.
        getController().findScreen(getTargetedController()).let {
            catalogController = it as CatalogController
            if (catalogController == null) {
                throw ClassCastException("${activity!!.localClassName} must implement CatalogController")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CatalogAdapter(this)
        // Clicks on catalog rows come back through onCatalogClick.
        adapter!!.listeners.add(this)
    }

    override fun onDetach() {
        catalogController = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflateView(inflater, container, savedInstanceState, R.layout.basic_recycler).also {
        // The block runs with the CatalogViewHolder as receiver, which supplies recyclerView.
        withContentHolder<CatalogViewHolder> {
            recyclerView.setHasFixedSize(true)
            val setup = RecyclerSetup.createLinear(recyclerView, adapter!!, 1)
            // Spacing between catalog rows comes from a dimension resource.
            setup.addDecoration(resources.getDimensionPixelOffset(R.dimen.catalog_recyclers_itemsmargin))
            this@CatalogListFragment.addLifecycleListener(setup)
        }
    }

    override fun createContentHolder(view: View): CatalogViewHolder = CatalogViewHolder(view)

    override fun refresh(vararg refreshables: Refreshable) {
        // A refresh is ignored while the adapter holds any row; with itemCount 5, nothing is
        // loaded.
        if (RefreshCheck.shouldRefresh(null, false, *refreshables) && adapter!!.itemCount <= 0) {
            // Each accepted refresh gets a fresh list, which CatalogItemAdder fills and
            // CatalogItemsUpdater then receives.
            val catalogs: MutableList<Any> = mutableListOf()
            val taskKey = CatalogListKey.CATALOG
            taskQueue.submit(taskKey) {
                // BUFFER keeps every emitted catalog when the main thread falls behind.
                Flowable.create<Catalog>(
                    CatalogEmitter(DataLayer.instance!!.catalogs(), catalogController!!.isCatalogsForSearch()),
                    BackpressureStrategy.BUFFER
                )
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        CatalogItemAdder(this@CatalogListFragment, catalogs),
                        ThrowableMessageConsumer(this@CatalogListFragment),
                        CatalogItemsUpdater(this@CatalogListFragment, catalogs)
                    )
            }
        }
    }

    override fun onCatalogClick(catalog: Catalog, position: Int) {
        catalogController!!.openCatalog(catalog)
    }

    enum class CatalogListKey {
        CATALOG
    }

    class CatalogViewHolder(view: View) : BaseViewHolder(view) {
        val recyclerView: RecyclerView by lazy { findView(R.id.recycler) as RecyclerView }
    }

    // For CatalogItemsUpdater.
    /**
     * Height of the header item that keeps the first catalog clear of the toolbar drawn over a
     * fullscreen catalog: the action bar's height (0 when the theme has none).
     */
    fun itemOffset(): Int {
        // resolveAttribute is called with resolveRefs set to true. The dimension data is converted
        // to pixels for this display: 56dp at a density of 2.0 gives 112.
        val value = TypedValue()
        return if (requireContext().theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics) else 0
    }
}
