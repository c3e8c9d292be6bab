package app.main.core.logic.application.stores.cart

import android.app.Activity
import app.activities.base.BaseActivity
import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation

/**
 * What the app may ask of the cart recap store ([AppController.getDataStore][app.analytics2.AppController.getDataStore]).
 */
interface CartRecapActions {
    // For CatalogParametricController.
    /**
     * Adds the configuration [furnitureId] (with [parametricInformation], if any) to the cart as
     * one entry; [screen] shows the confirmation (which opens the cart) or the error.
     */
    fun addToCart(
        subscriptions: Subscriptions,
        screen: BaseActivity,
        activity: Activity,
        furnitureId: Long,
        parametricInformation: ParametricInformation?
    )

    // For RecapScreen: the configurator's configuration as configured (theme, parts, price).
    /** Adds [configuration] itself to the cart as one entry; [screen] shows the confirmation or the error. */
    fun addToCart(subscriptions: Subscriptions, screen: BaseActivity, activity: Activity, configuration: Configuration)
}
