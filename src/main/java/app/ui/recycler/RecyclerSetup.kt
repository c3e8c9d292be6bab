/*
 * Configures a RecyclerView through a chainable builder: a layout manager, an adapter, an item
 * animator, padding decorations and an optional empty-state view. The companion factories build an
 * instance whose linear layout manager is already set on the recycler. Builder calls then record
 * options, and apply() pushes them all onto the recycler, swapping in the adapter last. apply()
 * also registers an empty-view listener and an optional data listener on the adapter. release()
 * unregisters both, detaches the adapter, removes the recycler from its parent and drops every
 * reference, after which the instance cannot be reused.
 */
package app.ui.recycler

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils
import com.google.common.collect.Sets
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.android.util.recycler.LayoutManagerCachingLinear
import com.talrerel.quadenix.android.util.recycler.LinearLayoutManager
import java.util.Collections

class RecyclerSetup {
    var adapter: ItemAdapter<*>? = null

    var layoutManager: RecyclerView.LayoutManager? = null

    var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    /**
     * View types that take a whole grid row and are handed to every decoration. It is seeded in
     * init with four header and footer layouts and nulled by release, so addFixedViewTypes after
     * release throws.
     */
    private var fixedViewTypes: MutableSet<Int>? = null
    private var decorations: MutableList<FixedTypesDecoration>? = null

    private var attachListener: ItemAdapter.AttachListener? = null
    private var noItemAnimator = false
    private var useItemAnimator = true

    private var dataListener: ItemAdapter.DataListener? = null

    // ----------------------------------------------------------------------
    // Builder
    // ----------------------------------------------------------------------
    fun addFixedViewTypes(vararg fixedTypes: Int): RecyclerSetup {
        for (type in fixedTypes) {
            fixedViewTypes!!.add(type)
        }
        return this
    }

    fun addDecoration(numberOfPixels: Int): RecyclerSetup {
        decorations!!.add(PaddingDecoration(numberOfPixels))
        return this
    }

    fun apply() {
        // Check the current layout manager is grid layout to assign the number of span for fixed
        // view types.
        if (layoutManager is GridLayoutManager) {
            val gl: GridLayoutManager = layoutManager as GridLayoutManager
            // A lookup is only installed when there is more than one span. For example, with 3
            // spans a header at position 0 returns 3 and fills its row, while ordinary items
            // return 1 each.
            if (gl.getSpanCount() > 1) {
                gl.setSpanSizeLookup(object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Adapter and layoutManager are read on every call rather than captured,
                        // because the lookup outlives apply and release sets both to null, after
                        // which every position gets span 1.
                        return if (adapter != null &&
                            layoutManager != null &&
                            fixedViewTypes!!.contains(adapter!!.getItemViewType(position))
                        ) (layoutManager as GridLayoutManager).getSpanCount() else 1
                    }
                })
            }
        }
        // Set again here so that a layout manager replaced after the factory call is the one the
        // recycler uses.
        recyclerView!!.setLayoutManager(layoutManager)

        // Enable focus in touch mode to keep focus on edit text views
        recyclerView!!.setFocusableInTouchMode(true)
        // disableItemAnimator takes precedence and leaves the recycler with no animator at all;
        // otherwise it gets an animator that skips change animations.
        if (noItemAnimator) {
            recyclerView!!.setItemAnimator(null)
        } else if (useItemAnimator) {
            recyclerView!!.setItemAnimator(NoChangeItemAnimator())
        }
        // Each decoration receives the current fixed types before being added. A decoration added
        // after apply never reaches the recycler.
        for (decoration: FixedTypesDecoration in decorations!!) {
            decoration.fixedViewTypes.addAll(fixedViewTypes!!)
            recyclerView!!.addItemDecoration(decoration)
        }
        val recycler = recyclerView!!
        val view = emptyView
        if (view != null) {
            // Setup starting UI state
            val viewAnimator: ViewAnimator = ViewAnimator(view, AnimationType.ALPHA_OUT, null)
            viewAnimator.setAnimMode(AnimationMode.INSTANT)
            viewAnimator.startWithOptionalDelay()
            val emptyListener = EmptyViewAnimator(view, this, recycler)
            attachListener = emptyListener
            val currentAdapter = adapter!!
            currentAdapter.attachListeners.add(emptyListener)
            // Runs at once with isEmpty(), so the first state matches the data. An empty adapter
            // passes true, which fades the empty view in and the list out.
            emptyListener.onAttachChanged(currentAdapter.isEmpty())
        }
        val currentDataListener = dataListener
        if (currentDataListener != null) {
            val currentAdapter = adapter!!
            currentAdapter.dataListeners.add(currentDataListener)
            // Notified immediately when items already exist, because the listener would otherwise
            // wait for a later data change.
            if (!currentAdapter.isEmpty()) {
                currentDataListener.onDataAvailable()
            }
        }
        // The adapter is attached only after both listeners are registered. The false argument
        // keeps the recycler's existing views rather than removing and recycling them.
        recyclerView!!.swapAdapter(adapter, false)
    }

    /**
     * Must follow a factory call and run at most once, since adapter and decorations are
     * dereferenced with !! and are null after the first call.
     */
    fun release() {
        adapter!!.attachListeners.remove(attachListener)
        attachListener = null
        adapter!!.dataListeners.remove(dataListener)
        dataListener = null
        val recycler = recyclerView
        if (recycler != null) {
            try {
                adapter!!.onDetachedFromRecyclerView(recycler)
                val parent: ViewGroup? = recycler.getParent() as ViewGroup?
                parent?.removeView(recycler)
            } catch (e: NullPointerException) {
                // We don't want that to crash, at worst the view will remain displayed and the
                // memory usage will remain for a while as well.
            }
        }
        fixedViewTypes = null
        recyclerView = null
        adapter = null
        layoutManager = null
        decorations!!.clear()
        decorations = null
        emptyView = null
    }

    fun setDataListener(dataListener: ItemAdapter.DataListener): RecyclerSetup {
        this.dataListener = dataListener
        return this
    }

    fun setEmptyView(emptyView: View): RecyclerSetup {
        this.emptyView = emptyView
        return this
    }

    /**
     * Only a GridLayoutManager accepts a span count. With the factory-built linear managers the
     * cast fails, an error is logged and the builder is returned unchanged.
     */
    fun setSpanCount(numberOfSpans: Int): RecyclerSetup {
        try {
            (layoutManager as GridLayoutManager).setSpanCount(
                    numberOfSpans,
            )
        } catch (ex: ClassCastException) {
            Log.e("RecyclerUtils", "Cannot set span count on this layout manager")
        }
        return this
    }

    /**
     * Constructor.
     *
     * @param view the empty view being animated
     * @param setup the setup owning this listener
     * @param recyclerView the underlying recycler view that is sensitive
     */
    private class EmptyViewAnimator(
        private val view: View,
        setup: RecyclerSetup,
        private val recyclerView: RecyclerView
    ) : ItemAdapter.AttachListener {
        /**
         * true shows the empty view with a fade and fades the list out. false hides the empty view
         * instantly and fades the list back in.
         */
        override fun onAttachChanged(isAttached: Boolean) {
            val animationType: AnimationType =
                    if (isAttached) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            val emptyViewAnimator: ViewAnimator = ViewAnimator(view, animationType, null)
            if (!isAttached) {
                ViewUtils.hide(view)
                emptyViewAnimator.setAnimMode(AnimationMode.INSTANT)
            }
            emptyViewAnimator.startWithOptionalDelay()
            val listAnimator: ViewAnimator = ViewAnimator(
                    recyclerView,
                    if (isAttached) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN,
                    null
            )
            listAnimator.reversed = true
            listAnimator.startWithOptionalDelay()
        }
    }

    companion object {
        // ----------------------------------------------------------------------
        // Factory
        // ----------------------------------------------------------------------
        fun createCachingLinear(recycler: RecyclerView, adapter: ItemAdapter<*>, orientation: Int): RecyclerSetup {
            // reverseLayout is false, so items are laid out from the start edge in the given
            // orientation.
            return createWith(
                    LayoutManagerCachingLinear(recycler.getContext(), orientation, false),
                    recycler,
                    adapter
            )
        }

        fun createLinear(recycler: RecyclerView, adapter: ItemAdapter<*>, orientation: Int): RecyclerSetup {
            return createWith(
                    LinearLayoutManager(recycler.getContext(), orientation, false),
                    recycler,
                    adapter,
            )
        }

        /**
         * Sets the manager on the recycler right away, so the recycler has a layout manager even
         * before apply runs.
         */
        private fun createWith(
            manager: LinearLayoutManager,
            recycler: RecyclerView,
            adapter: ItemAdapter<*>
        ): RecyclerSetup {
            val setup: RecyclerSetup = RecyclerSetup()
            setup.recyclerView = recycler
            setup.adapter = adapter
            setup.layoutManager = manager
            recycler.setLayoutManager(manager)
            return setup
        }
    }

    init {
        // Sized for the four default full-width layouts added just below.
        val fixedTypes: MutableSet<Int> = Sets.newHashSetWithExpectedSize<Int>(4)
        Collections.addAll(
                fixedTypes,
                R.layout.utils_list_header,
                R.layout.utils_list_footer,
                R.layout.utils_list_footer_text,
                R.layout.utils_list_footer_button
        )
        fixedViewTypes = fixedTypes
        decorations = ArrayList()
    }

    /**
     * Item animator that do not animate the change.
     */
    private class NoChangeItemAnimator : DefaultItemAnimator() {
        /**
         * Change animations are turned off so that an item rebound after notifyItemChanged is
         * redrawn in place instead of cross-fading.
         */
        init {
            setSupportsChangeAnimations(false)
        }
    }

    // For ToolAlbum.
    /** The recycler gets no item animator at all (its photos appear without animation). */
    fun disableItemAnimator(): RecyclerSetup {
        // Read in apply, where it overrides useItemAnimator and sets a null item animator.
        noItemAnimator = true
        return this
    }
}
