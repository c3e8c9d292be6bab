package app.support

import android.app.Activity
import app.screens.base.ActivityCallbacks
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.CartActivity
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Action

/**
 * Shows the add-to-cart confirmation with an action that opens the cart.
 */
class CartSnackbarRunnable(
    private val product: ActivityCallbacks,
    private val hostActivity: Activity
) : Action {
    override fun run() {
        // The action keeps a reference to the host activity, so it starts the cart from that same
        // activity.
        zzds.T(
            product,
            zzds.a0(hostActivity, R.string.sentence_add_cart_success),
            actionText = zzds.a0(hostActivity, R.string.display_cart),
            action = {
                hostActivity.startActivity(
                    CartActivity.createIntent(hostActivity)
                )
            }
        )
    }
}
