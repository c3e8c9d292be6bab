/*
 * Turns a chooser entry into a Flowable of shade results. When the entry has instances, a
 * ShadeSearchEmitter runs over the repository, the target, the search output, the first instance
 * and the owner's price. Its items are collected on the computation scheduler into one list, which
 * is emitted as a single item.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.data.db.DataLayer
import app.data.repository.ShadeSearchEmitter
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class ShadeSearchFlowFactory(
    val owner: ShadeSearchOwner,
    val target: Configuration,
    val searchOutput: ShadeSearch.ShadeSearchOutput,
) : Function<Any, Any> {
    override fun apply(input: Any): Any {
        // Only instances[0] is searched, and any further instances are ignored.
        return (input as ChooserEntry).let { entry ->

            if (entry.instances.isNotEmpty()) {
                // BUFFER keeps every emitted item, without a bound, until toList consumes it.
                Flowable.create(
                    ShadeSearchEmitter(
                        DataLayer.instance!!.repository(),
                        target,
                        searchOutput,
                        entry.instances[0],
                        owner.price
                    ),
                    BackpressureStrategy.BUFFER
                )
                    .subscribeOn(Schedulers.computation())
                    .toList()
                    .toFlowable()
            } else {
                // With no instances nothing is emitted at all, not even an empty list.
                Flowable.empty<Any>()
            }
        }
    }
}
