/*
 * Hosts the cart. At construction it registers two factories in ScreenHost, one for the cart
 * screen and one for the quote sender, and getVisibleScreens makes both destinations visible.
 * onCreate sets up the toolbar menu and title and adds the cart fragment once. The empty-cart menu
 * item reaches the cart screen through findScreen, and createIntent is how other screens start the
 * activity.
 */
package com.talrerel.quadenix.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.activities.base.BaseActivity
import app.cart.controller.CartControllerImpl
import app.cart.ui.quote.SenderController
import app.navigation.items.NavigationItem
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.CartFragment
import com.talrerel.quadenix.android.interfaces.controllers.CartController
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The cart in its own activity (the drawer's cart entry and the add-to-cart confirmation start
 * it): hosts one [CartFragment] on the cart screen ([CartController]); the toolbar's menu empties
 * the cart.
 */
class CartActivity : BaseActivity() {
    override fun getVisibleScreens() = super.getVisibleScreens().apply {
        add(ScreenHost.Destination.CART_IN_ACTIVITY)
        add(ScreenHost.Destination.SENDER_IN_ACTIVITY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateToolbarMenu(R.menu.cart)
        setTitle(getString(R.string.drawer_cart))
        // The tag check stops a second cart being added when the activity is recreated.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            addFragment(CartFragment(), FRAGMENT_TAG)
        }
    }

    override fun onStart() {
        // Set before super.onStart() so the drawer shows the cart entry as current.
        navigationItem = NavigationItem.of(NavigationItem.Kind.CART)
        super.onStart()
    }

    /**
     * The empty-cart item counts as handled even when no cart screen is found; every other item
     * goes to the base.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_empty_cart) {
            (findScreen(ScreenHost.Destination.CART_IN_ACTIVITY) as CartController?)?.emptyCart()
            return true
        }
        return super.onMenuItemClick(item)
    }

    // The cart screen is made by ScreenHost's registry, registered before onCreate looks it up.
    init {
        // Both factories receive the destination they are registered under and pass it to the
        // controller they build.
        ScreenHost.factories[ScreenHost.Destination.CART_IN_ACTIVITY] = { destination -> CartControllerImpl(destination) }
        // The sender of the cart's send button (CartFragment finds it by this destination).
        ScreenHost.factories[ScreenHost.Destination.SENDER_IN_ACTIVITY] = { destination -> SenderController(destination) }
    }

    companion object {
        private const val FRAGMENT_TAG = "CartFragmentTag"

        /**
         * Carries no extras or flags, so starting it from a context that is not an activity needs
         * FLAG_ACTIVITY_NEW_TASK added by the caller.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, CartActivity::class.java)
    }
}
