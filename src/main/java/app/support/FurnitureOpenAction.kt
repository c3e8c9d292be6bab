/*
 * Opens the loaded furniture's datasheet in CatalogActivity, using the activity held by the
 * owner's appOpeningManager. When that activity is null, nothing happens. Otherwise the company
 * for the furniture's catalog is looked up in the companies cache, and a DATASHEET CatalogItem is
 * started only if a company is found. The item carries the furniture id, the catalog, that company
 * and a "back" title.
 */
package app.support

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.server.Furniture
import app.core.ComponentAccess
import app.database.tables.CompaniesTable
import app.cache.manager.CacheManager
import io.reactivex.rxjava3.functions.Consumer

/**
 * Action when the furniture loads.
 */
class FurnitureOpenAction(val owner: FurnitureSingleLoader) :
    Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        val activity = owner.appOpeningManager.activity
        if (null != activity) {
            val title = zzds.a0(activity, R.string.back)
            val mode = CatalogItem.DisplayMode.DATASHEET
            val catalog = furniture.catalog()
            // A catalog with no cached company opens nothing.
            val company = (ComponentAccess.instance!!.store
                .getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable)
                .findCompanyByCatalog(furniture.catalog()) ?: return
            // The furniture id is placed in the ConfigurationPair; the catalog and company both
            // come from the furniture's catalog.
            val configPair = CatalogItem.ConfigurationPair(furniture.id())
            val target = CatalogItem(
                mode, catalog, company, null, null, configPair,
                title, null, null
            )
            CatalogActivity.start(activity, target)
        }
    }
}
