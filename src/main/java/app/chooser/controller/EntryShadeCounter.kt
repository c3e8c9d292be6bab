/*
 * Maps a chooser entry to a Single that counts its matching shades. The Single runs the full shade
 * search on the computation scheduler and takes the size of the list.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import app.configuration.bridge.LoadOptions
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Counts the shades matching [output] offered on a chooser entry's first instance; an entry
 * without instance counts 0.
 */
class EntryShadeCounter(val configuration: Configuration, val output: ShadeSearch.ShadeSearchOutput) :
    Function<ChooserEntry, SingleSource<Long>> {
    override fun apply(entry: ChooserEntry): SingleSource<Long> {
        // Null instances are skipped. An entry holding none gets a ready Single of 0 without any
        // access to the data layer.
        val instance = entry.instances.firstOrNull { it != null } ?: return Single.just(0L)
        return Single.fromCallable {
            // DataLayer.instance must be set when the Single runs, or the !! throws and the Single
            // ends in error. Every matching shade is built just to be counted.
            DataLayer.instance!!.shades().search(configuration, output, instance, null, LoadOptions.CONSTRUCTION_ONLY).size.toLong()
        }.subscribeOn(Schedulers.computation())
    }
}
