/*
 * Runnable that, when run, starts CatalogActivity for the stored catalog item, launching it from
 * the base activity reached through host.owner.me.
 */
package app.cart.controller

import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

internal class CatalogOpener(
    private val host: CatalogItemConsumer,
    private val catalogItem: CatalogItem
) : Runnable {

    override fun run() {
        CatalogActivity.start(
            host.owner.me.baseActivity,
            catalogItem
        )
    }

}
