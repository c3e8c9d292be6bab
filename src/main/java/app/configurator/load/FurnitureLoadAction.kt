/*
 * When invoked, observes the same-category neighbours of the furniture and hands each emitted one
 * to FurnitureLoadConsumer, which reads this action's subscriptions and onError.
 */
package app.configurator.load

import app.data.db.DataLayer
import app.lib.core.shared.logic.tasks.Subscriptions as SubscriptionHolder
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

internal class FurnitureLoadAction(
    private val furniture: Furniture,
    val subscriptions: SubscriptionHolder,
    val onError: Consumer<Throwable>
) : () -> Disposable {
    /**
     * Throws if DataLayer.instance is null, and the returned Disposable stops the neighbour
     * stream.
     */
    override fun invoke(): Disposable = DataLayer.instance!!
        .furnitures()
        .observeSameCategoryNeighbours(furniture, 1)
        .subscribe(FurnitureLoadConsumer(this), onError)
}
