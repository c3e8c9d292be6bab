/*
 * A callable that, when invoked, asks the data layer for the furniture one step back in the same
 * category and loads it into the configurator. The returned Disposable belongs to the caller.
 * onError receives lookup failures and is also passed on to the load.
 */
package app.utils

import app.configurator.load.ConfiguratorLoader
import app.data.db.DataLayer
import app.lib.core.shared.logic.tasks.Subscriptions
import app.project.state.ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Loads the furniture before [furniture] in its category as a clean configuration: the
 * configurator's "previous" button, twin of `FurnitureLoadAction` (which goes one forward).
 */
class PreviousFurnitureLoadAction(
    private val furniture: Furniture,
    val subscriptions: Subscriptions,
    val onError: Consumer<Throwable>,
) : () -> Disposable {
    /**
     * DataLayer.instance must be set before invoke, or the !! throws. The offset -1 selects the
     * previous neighbour, and every neighbour emitted starts its own load.
     */
    override fun invoke(): Disposable = DataLayer.instance!!
        .furnitures()
        .observeSameCategoryNeighbours(furniture, -1)
        .subscribe(
            { previous ->
                // The furniture id is the configuration id; no parametric information is passed.
                ConfiguratorLoader.loadConfigurationById(subscriptions, previous.id(), null, CLEAN_LOAD_CONFIG, onError)
            },
            onError,
        )
}
