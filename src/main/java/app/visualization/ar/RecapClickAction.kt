/*
 * A click handler made for one recap action: OPEN_CART asks the hosting activity to open the cart
 * section, and OPEN_LINK sends the WEB action to the interface store.
 */
package app.visualization.ar

import android.view.View
import app.activities.base.BaseActivity
import app.analytics2.AppController
import app.listeners.ActionListener
import app.navigation.items.NavigationItem
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

/**
 * A recap button that leaves the recap for another screen ([RecapButtonBinder] binds it): the
 * cart (OPEN_CART), the drawer's section the add-to-cart snackbar's link opens too, or the web
 * page of the sellers (OPEN_LINK), asked of the configurator as its WEB action.
 */
class RecapClickAction(
    private val action: ToolRecap.RecapAction,
    private val binder: RecapButtonBinder,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Any other RecapAction throws IllegalArgumentException, with the binder and the action in
        // the message.
        when (action) {
            // The view's context must be a BaseActivity, or the cast throws.
            ToolRecap.RecapAction.OPEN_CART -> (view.context as BaseActivity).openSection(NavigationItem.Kind.CART)
            ToolRecap.RecapAction.OPEN_LINK -> AppController.interfaceStore.onAction(ActionListener.Action.WEB)
            else -> throw IllegalArgumentException("$binder: no screen to open for $action")
        }
    }
}
