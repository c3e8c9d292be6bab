/*
 * Routes a freshly loaded configuration. A parametric configuration that still lacks parametric
 * information opens CatalogActivity in parametric-dimensions display mode with endAction attached.
 * Every other configuration goes to fallback. onComplete, if given, runs after either branch.
 */
package app.support

import android.app.Activity
import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.database.tables.CompaniesTable
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ParametricConfigurationRouter<T : Any>(
    private val activity: Activity,
    private val endAction: CatalogItem.CatalogItemAction,
    private val fallback: (Configuration) -> Unit,
    private val onComplete: (() -> Unit)?
) : Consumer<T> {
    override fun accept(newConfig: T) {
        val configurationRuntime = newConfig as Configuration
        if (configurationRuntime.isParametric && !configurationRuntime.hasParametricInformation()) {
            val catalog = configurationRuntime.furniture().catalog()
            // Finds the company owning the configuration's catalog in the companies cache;
            // requires ComponentAccess.instance to be set.
            val company = (ComponentAccess.instance!!.store.getCache(
                CacheManager.CacheType.COMPANIES) as CompaniesTable).findCompanyByCatalog(catalog)
            // The pair holds the furniture id with the current configuration attached to it.
            val currentPair = CatalogItem.ConfigurationPair(configurationRuntime.furniture().id())
            currentPair.configuration = configurationRuntime
            val item = CatalogItem(
                CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                catalog,
                company,
                configurationPair = currentPair,
                parametricConfiguration = configurationRuntime.furniture().parametricConfiguration(),
                action = endAction
            )
            CatalogActivity.start(
                activity,
                item
            )
        } else {
            fallback(configurationRuntime)
        }
        // Runs right after the branch call returns, whether the activity was started or fallback
        // was used.
        onComplete?.invoke()
    }
}
