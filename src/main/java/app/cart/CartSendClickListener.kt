/*
 * Does nothing unless the fragment has both a sender controller and a cart screen; otherwise it
 * disables the button and passes two callbacks that both re-enable it.
 */
package app.cart

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.CartFragment

/**
 * The cart's send button: the cart's lines go to the sender screen of the fragment's activity.
 * While the cart is being sent the button stays disabled, so the cart is sent once.
 */
class CartSendClickListener(private val fragment: CartFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val sender = fragment.senderController ?: return
        val cart = fragment.cartScreen() ?: return
        v.isEnabled = false
        sender.sendCart(cart.recaps, { v.isEnabled = true }, { v.isEnabled = true })
    }
}
