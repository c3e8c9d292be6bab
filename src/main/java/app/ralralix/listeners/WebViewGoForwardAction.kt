/*
 * Moves the cart holder's web view one step forward in its history.
 */
package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.WebViewCart

object WebViewGoForwardAction : (WebViewCart.CartViewHolder) -> Unit {

    override fun invoke(holder: WebViewCart.CartViewHolder) {
        holder.webView.goForward()
    }
}
