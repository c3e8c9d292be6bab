/*
 * Shows configurable targets in a linear list and forwards a tapped target to the app's target
 * controller. The adapter is created in onCreate with this fragment as its listener, and
 * configureRecycler later attaches it to the holder's recycler. Data arrives through a task-queue
 * subscription opened in onStart. The first visible position is stored in the navigation item when
 * the view is destroyed, and reload scrolls back to it. Because isEnabled is false, the base
 * class's section loader returns early for this chooser, and prepareItems is not used.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content

import android.os.Bundle
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import app.ui.partchooser.ConfigurableTargetAdapter
import app.ui.chooser.targets.ConfigurableTargetsSubscriber
import com.talrerel.quadenix.android.interfaces.listeners.ChooserListener
import com.talrerel.quadenix.android.optimumvariance.R
import app.ui.recycler.FirstVisibleItemListener
import app.ui.recycler.RecyclerSetup
import app.ui.recycler.ScrollToSelectionAction
import app.analytics2.AppController
import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserGroup
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.util.json.JsonProviderException

class ChooserConfigurableTargets
    : Chooser_Base(
        ChooserNavigationTargets.chooserType,
    ),
    ChooserListener {
    // Created only in onCreate and only when still null.
    override var adapter: ConfigurableTargetAdapter? = null
    // Evaluated on first access, which happens when onCreateView sets the empty view's text.
    override val title: String by lazy { zzds.b0(this, R.string.no_shade) }
    // ChooserBaseSectionLoader returns immediately when this is false, so its path never reaches
    // prepareItems here.
    override val isEnabled: Boolean
        get() = false

    override fun onConfigurableTargetSelected(
        configurableTarget: ConfigurableTarget<*>,
        index: Int,
    ) {
        // The index is not used; only the target itself is selected.
        AppController.instance().targetController().select(configurableTarget)
    }

    override fun configureRecycler() {
        withContentHolder<Chooser_Base.ChooserHolder> {
            val recycler = dataRecycler
            // The non-null assertion depends on onCreate having run first, which the fragment
            // lifecycle ensures before onCreateView calls this method.
            val recyclerSetup = RecyclerSetup.createLinear(recycler, adapter!!, 0)
            recyclerSetup.addDecoration(resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins))
            recyclerSetup.setEmptyView(emptyView)
            // Registering the fragment as data listener routes new data to onDataAvailable, which
            // calls hideLoading.
            recyclerSetup.setDataListener(this@ChooserConfigurableTargets)
            addLifecycleListener(recyclerSetup)
        }
    }

    // Any call throws a JsonProviderException.
    override fun prepareItems(
        partChooserItems: List<ChooserGroup>,
        chooserCategories: Map<ChooserGroup, ChooserCategory>,
    ): () -> Unit = throw JsonProviderException("Prepare item is not implemented here and should not be called.")

    override fun reload() {
        super.reload()
        // Without an adapter or a stored position, nothing is scrolled. This is the case, for
        // example, before the view has ever been destroyed.
        val targetsAdapter = adapter ?: return
        val position = navigationItem.position ?: return
        runOnView(
            ScrollToSelectionAction(
                position,
                this,
                targetsAdapter,
            ) { (it as ChooserHolder).dataRecycler },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (adapter == null) {
            ConfigurableTargetAdapter(this).let { a: ConfigurableTargetAdapter ->
                a.listeners.add(this)
                adapter = a
            }
        }
    }

    override fun onDestroyView() {
        // Saves the first visible position into navigationItem.position, where reload reads it
        // back. This runs before the superclass teardown.
        runOnView(
            FirstVisibleItemListener(
                { (it as ChooserHolder).dataRecycler },
                {
                    navigationItem.position = it
                },
            ),
        )
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The subscriber receives this fragment under the given key each time the fragment starts.
        taskQueue.subscribe("ChooserConfigurableTargetDataKey", ConfigurableTargetsSubscriber(this))
    }
}
