/*
 * Carries the flags and endAction fixed when the read is set up, so the Rx subscriber only has to
 * supply the configuration. Each emitted configuration goes straight to applyOrOpenParametric, and
 * nothing is kept between calls.
 */
package app.cart.controller

import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives a furniture's configuration once read and hands it to the catalog screen, which opens
 * the parametric step first when the configuration needs dimensions, then runs [endAction].
 */
class ConfigurationCallback(
    private val controller: CatalogParametricController,
    private val isCurrentConfigFromDb: Boolean,
    private val action: CatalogItem.CatalogItemAction,
    private val endAction: (Configuration) -> Unit,
) : Consumer<Configuration> {
    override fun accept(configuration: Configuration) {
        controller.applyOrOpenParametric(configuration, isCurrentConfigFromDb, action, endAction)
    }
}
