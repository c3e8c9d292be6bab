package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.WebViewCart

class OpenWebViewCartAction(
    private val parent: WebViewCart.CartViewHolder,
) : Function0<Unit> {

    /**
     * Calls [WebViewCart.dismissCartFragment] with the activity of the owning fragment.
     */
    override fun invoke() {
        // requireActivity throws if the owning fragment is not attached to an activity.
        WebViewCart.dismissCartFragment(parent.outer.requireActivity())
    }
}
