/*
 * Maps a (configuration id, string) event to a Flowable of points of information. It looks the
 * configuration up in the owner's current project state. If found, it reads through a buffered
 * source over the POI cache table, keyed by the configuration's catalog id and the event's string,
 * and subscribes on the computation scheduler.
 */
package app.chooser.controller

import app.cache.manager.CacheManager
import app.chooser.controller.ConfiguratorHost as PoiClickObserver
import app.core.ComponentAccess
import app.database.tables.PointOfInformationSubscription as PointOfInformationSource
import app.database.tables.PointOfInformationTable
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class PointOfInterestFlowFactory<T : Any, R : Any>(val owner: PoiClickObserver) :
    Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val event = t as Pair2<Long, String>
        val configuration = owner.projectState.currentState.findConfiguration(event.first)
        return if (configuration != null) {
            // The POIS cache must be a PointOfInformationTable, or the cast throws.
            val poiCache = ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.POIS) as PointOfInformationTable
            Flowable.create(
                PointOfInformationSource(poiCache, configuration.requireCatalog().id, event.second),
                BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.computation())
        } else {
            // An id with no matching configuration yields a Flowable that completes without
            // emitting, not an error.
            Flowable.empty<PointOfInformation>()
        } as R
    }
}
