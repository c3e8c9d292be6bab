/*
 * Maps one chooser entry to a Flowable that emits a single list of accessories. The list comes
 * from a buffered source built from the target configuration and the entry's first instance's
 * location and compatibility, subscribed on the computation scheduler.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.data.db.DataLayer as CatalogServices
import app.catalog.tasks.AccessoryOnSubscribe as AccessorySource
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class AccessorFlowFactory<T : Any, R : Any>(val target: Configuration) : Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val cacheEntry = t as ChooserEntry
        val accessories = CatalogServices.instance!!.accessories()
        // instances must be non-empty with a non-null first element, or this throws. cache()
        // replays results to later subscribers instead of rerunning the source.
        val cached = Flowable.create(
            AccessorySource(
                accessories,
                target,
                cacheEntry.instances[0]!!.location(),
                cacheEntry.instances[0]!!.compatibility()
            ),
            BackpressureStrategy.BUFFER
        )
            .subscribeOn(Schedulers.computation())
            .cache()
        // toList emits only once the source completes.
        return cached.toList().toFlowable() as R
    }
}
