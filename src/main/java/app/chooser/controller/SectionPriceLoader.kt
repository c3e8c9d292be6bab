/*
 * Loads, for one chooser entry, the shades the data layer finds on the entry's first non-null
 * instance under the given filters, as a single-item Flowable.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.configuration.bridge.LoadOptions
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import org.reactivestreams.Publisher

/**
 * Loads the shades offered on a section's first instance that match [filters], with their prices;
 * a section without instance gets an empty list so that zipping keeps sections and lists in step.
 */
class SectionPriceLoader(
    val owner: ChooserController,
    val configuration: Configuration,
    val filters: ShadeSearch.ShadeSearchOutput,
) : Function<ChooserEntry, Publisher<List<Shade>>> {
    override fun apply(entry: ChooserEntry): Publisher<List<Shade>> {
        // Null instances are skipped, and an entry with no instance at all gets one empty list
        // right away, without a search.
        val instance = entry.instances.firstOrNull { it != null } ?: return Flowable.just(emptyList())
        // fromCallable defers the search until subscription, and subscribeOn runs it on the
        // computation scheduler; an exception from the search becomes the Flowable's error.
        return Flowable.fromCallable {
            DataLayer.instance!!.shades().search(configuration, filters, instance, null, LoadOptions.ALL)
        }.subscribeOn(Schedulers.computation())
    }
}
