/*
 * Maps a chooser entry to a Single holding the number of shades that match the search output. The
 * count comes from a ShadeCountSource over the entry's first instance, built on the shade service
 * and subscribed on the computation scheduler.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.data.db.DataLayer as CatalogServices
import com.talrerel.quadenix.core.catalog.services.ShadeCountSource
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class ShadeSearchCountMapper<T : Any, R : Any>(
    val target: Configuration,
    val shadeSearch: ShadeSearch.ShadeSearchOutput
) :
    Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val entry = t as ChooserEntry
        return (if (entry.instances.isNotEmpty()) {
            val shades = CatalogServices.instance!!.shades()
            val counts = Flowable.create(
                ShadeCountSource(shades, target, shadeSearch, entry.instances[0]),
                BackpressureStrategy.BUFFER
            )
            // singleOrError needs exactly one emission. An empty source, or one with several
            // items, signals an error instead of a count.
            counts.singleOrError()
                .subscribeOn(Schedulers.computation())
        } else {
            // An entry with no instances gives a count of 0 without using the shade service.
            Single.just(0L)
        }) as R
    }
}
