/*
 * An RxJava Action that, each time it runs, calls zzds.T with the product activity, the values
 * zzds.a0 gives for the add-cart-success and display-cart strings of the host activity, and a
 * lambda that opens the CART drawer section on product.
 */
package app.support

import android.app.Activity
import app.activities.base.BaseActivity as ActivityCallbacks
import com.google.android.gms.internal.measurement.zzds
import app.navigation.items.NavigationItem
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Action

class CartSnackbarRunnable(
    private val product: ActivityCallbacks,
    private val hostActivity: Activity
) : Action {
    override fun run() {
        zzds.T(
            product,
            zzds.a0(hostActivity, R.string.sentence_add_cart_success),
            actionText = zzds.a0(hostActivity, R.string.display_cart),
            action = {
                // The cart is a section of the drawer (no cart activity of its own).
                product.openSection(NavigationItem.Kind.CART)
            }
        )
    }
}
