/*
 * Shows the cart as a list with a total, an ecotax line and a send button, and passes the list's
 * events from its CartAdapter on to a CartController that the host controller supplies. The
 * controller is looked up in onAttach and dropped in onDetach. The adapter is built in onCreate
 * and the view in onCreateView, so most methods assume both exist and use !!. updateAdapter
 * rebuilds the adapter's rows from the controller's items, then refreshTotals copies the
 * controller's prices into the view holder. The send button and the empty-cart menu entry follow
 * the loading state and whether the adapter is empty.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView

import app.cart.CartAdapter
import com.talrerel.quadenix.android.interfaces.activities.callbacks.SelectionListener
import com.talrerel.quadenix.android.interfaces.controllers.CartController
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.interfaces.controllers.SenderController
import com.talrerel.quadenix.android.interfaces.items.ExpandableItem
import app.cart.model.CartConfigItem
import app.cart.model.CartItemProject
import app.support.ButtonLabels
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import app.ralralix.listeners.FragmentViewAction
import app.cart.CartSendClickListener
import com.talrerel.quadenix.android.ui.refresh.RefreshCheck
import app.analytics2.AppController
import com.talrerel.quadenix.core.common.data.refresh.Refreshable

class CartFragment : BaseFragment<CartFragment.CartViewHolder>(), SelectionListener, ExpandableItem, ItemAdapter.AttachListener {
    /**
     * Created in onCreate and kept afterwards; any method reached before onCreate would throw on
     * its !!.
     */
    private var adapter: CartAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach; only calls between those two points can use it.
     */
    private var cartController: CartController? = null
    /**
     * Nullable because the host may have no sender screen, in which case onAttach places nothing
     * in the top container.
     */
    override var senderController: SenderController? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreate, so the adapter already exists; the empty-cart menu entry is hidden
        // when isEmpty reports true.
        getController().setMenuItemVisible(R.id.menu_empty_cart, !adapter!!.isEmpty)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null or non-cart result makes this cast throw, so the host must provide a cart screen.
        cartController = getController().findScreen(ScreenHost.Destination.CART_IN_ACTIVITY) as CartController
        // The controller is asked to show a fragment in openingMode only when canGoBack is false;
        // otherwise nothing is shown here.
        if (!cartController!!.canGoBack()) {
            cartController!!.showFragment(openingMode)
        }
        // Paired with removeListener in onDetach, so this fragment only receives events while
        // attached.
        cartController!!.addListener(this)
        // The cast is to a nullable type, so a null result is accepted rather than throwing.
        senderController = getController().findScreen(ScreenHost.Destination.SENDER_IN_ACTIVITY) as SenderController?
        senderController?.let {
            val topContainerId = R.id.top_container
            it.replaceFragment(openingMode, topContainerId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the adapter's selection listener, so row events come back through the
        // onItem methods below.
        adapter = CartAdapter(this)
        adapter!!.attachListeners.add(this)
        // The adapter must exist before setLoading, which reads isEmpty both for the send button and
        // for the menu entry.
        setLoading(adapter!!.isEmpty)
        // Registers this fragment with the adapter's expandedItems collection.
        adapter!!.expandedItems.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        // runOnView's block receives the CartViewHolder, as its use of sendButton shows.
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        runOnView {
            it.sendButton.setOnClickListener(CartSendClickListener(this@CartFragment))
            val recyclerView = view.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
            recyclerView.setHasFixedSize(true)
            // The platform empty view gets the empty-cart sentence and is handed to the setup as
            // its empty view.
            val empty = view.findViewById<View>(android.R.id.empty) as TextView
            empty.setText(R.string.sentence_empty_cart)
            val setup = RecyclerSetup.createLinear(recyclerView, adapter!!, 1)
            setup.setEmptyView(empty)
            // Registered so the setup takes part in this fragment's lifecycle.
            this@CartFragment.addLifecycleListener(setup)
        }
        return view
    }

    override fun createContentHolder(view: View): CartViewHolder = CartViewHolder(view)

    override fun onDetach() {
        // The listener is removed while the controller reference is still set; clearing it first
        // would make this !! throw.
        cartController!!.removeListener(this)
        cartController = null
        senderController = null
        super.onDetach()
    }

    override fun refresh(vararg refreshables: Refreshable) {
        // The items are cleared only when RefreshCheck accepts the request for Refreshable.CART.
        if (RefreshCheck.shouldRefresh(Refreshable.CART, false, *refreshables)) {
            cartController!!.clearItems()
        }
    }

    override fun showLoading() = runOnView {
        it.loadingView.showWhenAdapterEmpty(adapter!!)
    }

    /**
     * newState only drives the send button, and the menu entry depends on the adapter alone; for
     * example, setLoading(true) with three rows disables the button but keeps the menu entry
     * visible.
     */
    override fun setLoading(newState: Boolean) {
        runOnView { it.sendButton.isEnabled = !newState }
        getController().setMenuItemVisible(R.id.menu_empty_cart, !adapter!!.isEmpty)
    }

    override fun onItemAdded(item: CartItemProject, position: Int) = cartController!!.onItemAdded(item, position)

    override fun onItemUpdated(item: CartConfigItem, position: Int) {
        // Totals are refreshed before the controller hears of the update.
        refreshTotals()
        cartController!!.onItemUpdated(item, position)
    }

    override fun onItemSelected(item: CartConfigItem, position: Int) {
        cartController!!.onItemSelected(item, position)
    }

    override fun onItemDragged(item: CartConfigItem, position: Int) {
        cartController!!.onItemDragged(item, position)
    }

    override fun onItemDeleted(item: CartConfigItem, position: Int) {
        // Removal is forwarded, then the whole list is redrawn and the totals are recomputed.
        runOnView {
            cartController!!.onItemDeleted(item, position)
            adapter!!.notifyDataSetChanged()
            refreshTotals()
        }
    }

    override fun onCartLineChanged(item: CartItemProject, position: Int) {
        cartController!!.onCartLineChanged(item, position)
    }

    override fun updateAdapter() {
        // Read before submitItems, so it reflects the old rows.
        val hasItems = adapter!!.itemCount > 0
        val adapterItems: MutableList<CartAdapter.CartItem> = mutableListOf()
        // A non-empty cart gives one leading row built from the scroll offset plus one row per
        // item: two items give three rows. An empty cart gives zero rows.
        if (!cartController!!.items.isEmpty()) {
            adapterItems.add(adapter!!.CartItem(false, getController().scrollOffset()))
            for (cartItem in cartController!!.items) {
                adapterItems.add(adapter!!.CartItem(cartItem))
            }
        }
        adapter!!.submitItems(adapterItems)
        // The change range is notified only when there were rows before; for example, 3 old rows
        // and 4 new rows mark rows 0 to 3 as changed.
        if (hasItems) adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
        runOnView { it.loadingView.hideDelayed() }
        refreshTotals()
    }

    fun refreshTotals() {
        runOnView {
            // A null total or ecotax hides its view. INVISIBLE keeps the layout space, so the rows
            // do not shift.
            val (total, ecotax) = cartController!!.prices
            it.totalView.text = total
            val totalViewVisibility = if (total == null) View.INVISIBLE else View.VISIBLE
            it.totalView.visibility = totalViewVisibility
            // The indicative-price label follows the total, not the ecotax; a null total hides
            // both, even when an ecotax is shown.
            it.indicativePrice.visibility = totalViewVisibility
            it.ecotaxView.text = ecotax
            it.ecotaxView.visibility = if (ecotax == null) View.INVISIBLE else View.VISIBLE
        }
    }

    class CartViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Assigned in onCreate2; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var loadingView: FadeAnimationHelper
        /**
         * Each lazy view is looked up on first access and then reused.
         */
        val totalView: TextView by lazy { findView(R.id.fragment_cart_total) as TextView }
        val ecotaxView: TextView by lazy { findView(R.id.fragment_cart_total_ecotax) as TextView }
        val indicativePrice: TalrerelTextView by lazy { findView(R.id.fragment_cart_indicative_price) as TalrerelTextView }
        val sendButton: Button by lazy { findView(R.id.fragment_cart_button_send) as Button }

        override fun onCreate2(savedInstanceState: Bundle?) {
            val loadingText = resources.getString(R.string.loading)
            loadingView = FadeAnimationHelper(view.findViewById(R.id.item_loading_layout)).also {
                (it.target.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText
            }
            // The price views start invisible until refreshTotals fills them in.
            totalView.visibility = View.INVISIBLE
            totalView.text = zzds.J(resources.getString(R.string.total))
            ecotaxView.visibility = View.INVISIBLE
            indicativePrice.visibility = View.INVISIBLE
            indicativePrice.text = zzds.d0(this, R.string.indicated_price)
            // The send label depends on the app's contactType.
            sendButton.text = ButtonLabels.getActionLabel(
                context,
                AppController.getAppImplementation().contactType,
                ButtonLabels.ButtonKind.SEND
            )
        }
    }

    // For CartSendClickListener: the cart screen while attached.
    fun cartScreen(): CartController? = cartController
}
