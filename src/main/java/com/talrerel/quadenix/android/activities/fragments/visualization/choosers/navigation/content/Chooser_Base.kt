/*
 * Base fragment for chooser lists: it connects to a ChooserController, inflates the shared chooser
 * layout and reloads content through ChooserBaseSectionLoader. onAttach looks up the controller by
 * the destination key and registers the fragment with the interface store. onDetach reverses both
 * steps and drops the controller reference. onCreateView binds a ChooserHolder, applies centering,
 * background colour and margins, then calls the subclass's configureRecycler. Subclasses supply
 * the adapter, title and prepareItems. The navigation item is read from the arguments under the
 * key that putNavigationItem writes.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.ralralix.listeners.FragmentViewAction
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck as RefreshChecks
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController
import app.search.panel.ScreenHost as Controller
import com.talrerel.quadenix.android.interfaces.controllers.PartChooserListener as PartChooser
import com.talrerel.quadenix.android.optimumvariance.R
import app.navigation.chooser.ChooserContent as ChooserNavigationItem
import androidx.core.content.ContextCompat
import app.ui.recycler.ItemAdapter
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable as DataRefreshable
import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserGroup
import app.project.state.ProjectController.ItemStep
import app.listeners.AccessoryListener
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Accessory

abstract class Chooser_Base(
    private val controllerInstanceKey: Controller.Destination,
) : BaseFragment<Chooser_Base.ChooserHolder>(), ItemAdapter.DataListener, PartChooser, AccessoryListener {
    override fun showEmpty() {
    }

    override fun setParts(items: List<PartChooserItem>) {
    }

    override fun addAccessory(accessory: Accessory) {
    }

    /**
     * Whether the sections are loaded into this chooser on refresh.
     */
    open val isEnabled = true
    /**
     * When null, hideLoading falls back to an unconditional loadingView.show().
     */
    abstract val adapter: ItemAdapter<*>?

    /**
     * Horizontal margins of the content container.
     */
    open val horizontalMargin: Int
        get() = 0

    override fun hideLoading() {
        // Acts only when a controller is attached and either the display mode shows search results
        // or the state is filtered; otherwise it does nothing. With shade search inactive and an
        // adapter present, the loading view is tied to the adapter being empty.
        withContentHolder<ChooserHolder> {
            val controller = chooserController
            if (controller != null && (navigationItem.displayMode.displaysSearchResults || controller.state.filtered)) {
                val currentAdapter = adapter
                if (!controller.isShadeSearchActive() && currentAdapter != null) {
                    loadingView.showWhenAdapterEmpty(currentAdapter)
                } else {
                    loadingView.show()
                }
            }
        }
    }

    abstract val title: String

    override fun showLoading() {
    }

    // The list got content items: its loader goes.
    override fun onDataAvailable() = hideLoading()

    override fun clearAccessories() {
        chooserController?.clearAccessories()
    }

    abstract fun configureRecycler()

    override fun removeAccessory(accessory: Accessory) {
    }

    override fun setAccessoryAt(
        position: Long,
        accessory: Accessory?,
    ) {
    }

    /**
     * The holder receives the lazily loaded loading string, which it writes into the loading text
     * view.
     */
    override fun createContentHolder(view: View): ChooserHolder = ChooserHolder(view, loadingMessage)

    override fun refresh() {
        // No checks are made here, because the loader itself returns early when the activity is
        // gone or the chooser is disabled.
        runOnView(ChooserBaseSectionLoader(this))
    }

    override fun reload() {
        chooserController?.reload()
    }

    override fun refresh(vararg refreshables: DataRefreshable) {
        super.refresh(*refreshables)
        // Loads sections only when shouldRefresh accepts the refreshables and the controller state
        // is not ordered. A null controller or state skips the load.
        if (RefreshChecks.shouldRefresh(null, false, *refreshables)) {
            chooserController?.state?.let { state ->
                if (!state.ordered) {
                    hideLoading()
                    runOnView(ChooserBaseSectionLoader(this))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.interfaceStore.addListener(this)
        // The as-cast throws if the found screen is not a ChooserController. onItemChanged
        // registers this chooser with the controller.
        chooserController = (getController().findScreen(controllerInstanceKey) as ChooserController).apply {
            onItemChanged(this@Chooser_Base)
        }
    }

    override fun onDetach() {
        AppController.interfaceStore.removeListener(this)
        // The controller is notified before the reference is cleared. After that, every
        // chooserController?. call in this class does nothing.
        chooserController?.onItemSelected(this)
        chooserController = null
        super.onDetach()
    }

    /**
     * The returned function is wrapped by ChooserBaseSectionLoader in a PendingTargetsUpdate.
     */
    abstract fun prepareItems(
        items: List<ChooserGroup>,
        categories: Map<ChooserGroup, ChooserCategory>,
    ): () -> Unit

    override fun showConfiguration(item: ItemStep) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view is not attached to the container here; it is returned for the fragment
        // framework to attach.
        val furniturePartView = inflater.inflate(R.layout.fragment_part_chooser_content, container, false)
        viewState.bind(furniturePartView, savedInstanceState, FragmentViewAction(this))
        withContentHolder<ChooserHolder> {
            emptyView.text = title
            val centeredChoosers = resources.getBoolean(R.bool.center_part_choosers)
            // A centered list wraps its width to its content, so its size can change with the data
            // and fixed size is turned off.
            if (centeredChoosers) {
                dataRecycler.setHasFixedSize(false)
                val params = dataRecycler.layoutParams as FrameLayout.LayoutParams
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT
            } else {
                dataRecycler.setHasFixedSize(true)
            }
            // The loading view's background is changed only when the controller supplies a colour
            // resource.
            chooserController?.backgroundColorRes?.let { colorRes ->
                val target = loadingView.target
                val context = target.context
                target.setBackgroundColor(
                    ContextCompat.getColor(context, colorRes),
                )
            }
            // The same margin goes on both sides, with 0 as the default.
            val margin = horizontalMargin
            (marginContainer.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = margin
            (marginContainer.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = margin
        }
        // Called after the holder block, so subclasses can use dataRecycler and emptyView.
        configureRecycler()
        chooserController?.let { controller ->
            controller.state?.takeIf { it.ordered }?.let {
                hideLoading()
            }
        }
        return furniturePartView
    }

    /**
     * Needs an attached context; it is first read when createContentHolder builds the holder.
     */
    private val loadingMessage by lazy { getString(R.string.loading) }

    val navigationItem: ChooserNavigationItem by lazy {
        // requireArguments throws when the fragment has no arguments, and the cast fails if the
        // item was never stored under this key.
        requireArguments().getSerializable(CHOOSER_NAVIGATION_ITEM_KEY) as ChooserNavigationItem
    }

    /**
     * Set in onAttach and reset to null in onDetach.
     */
    var chooserController: ChooserController? = null
    /**
     * True only when isConfiguratorMenuBottom holds and the center_part_choosers resource is
     * false.
     */
    val centered by lazy { isConfiguratorMenuBottom && !resources.getBoolean(R.bool.center_part_choosers) }

    /**
     * Serves to reserve space for the back navigation button.
     */
    val backButtonSize by lazy { resources.getDimensionPixelOffset(R.dimen.navigation_back_button_size) }

    /**
     * The lateinit views are assigned in onCreate2, and reading them earlier throws.
     * contentContainer and hasLoaded are not set here.
     */
    class ChooserHolder(
        view: View,
        val loadingMessage: String,
    ) : BaseViewHolder(view) {
        lateinit var dataRecycler: RecyclerView
        lateinit var emptyView: TextView
        lateinit var loadingView: FadeAnimationHelper
        lateinit var marginContainer: View
        var contentContainer: View? = null
        var hasLoaded: Boolean = false

        override fun onCreate2(savedInstanceState: Bundle?) {
            dataRecycler = findView<RecyclerView>(R.id.fragment_part_chooser_recycler)
            emptyView = findView<TextView>(R.id.fragment_part_chooser_empty)
            val loadingLayout: View = view.findViewById(R.id.item_loading_layout)
            val loading = FadeAnimationHelper(loadingLayout)
            val loadingText = loading.target.findViewById<View>(R.id.item_loading_text) as TextView
            loadingText.text = loadingMessage
            loadingView = loading
            marginContainer = findView<View>(R.id.fragment_part_chooser_content_container)
        }
    }

    companion object {
        /**
         * Key of the navigation item in the fragment arguments.
         */
        private const val CHOOSER_NAVIGATION_ITEM_KEY = "CHOOSER_NAVIGATION_ITEM_KEY"

        /**
         * Stores the item under the key that navigationItem reads back, so it must go into the
         * arguments bundle before navigationItem is first read.
         */
        fun putNavigationItem(
            bundle: Bundle,
            item: ChooserNavigationItem,
        ) {
            bundle.putSerializable(CHOOSER_NAVIGATION_ITEM_KEY, item)
        }
    }
}
