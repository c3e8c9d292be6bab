package app.chooser.controller

import app.engine.poi.PoiClick
import com.talrerel.quadenix.core.database.DatabaseManager
import com.talrerel.quadenix.core.database.cache.POICache
import com.talrerel.quadenix.core.database.cache.PointOfInformationSource
import com.talrerel.quadenix.core.database.cache.keys.CacheKey
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Turns a point-of-interest click into a stream of the matching point of information.
 */
class PointOfInterestFlowFactory<T, R>(val owner: PoiClickObserver) :
    Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val event = t as PoiClick
        // An unknown configuration id yields the value built from the library call in the else
        // branch instead of a lookup.
        val configuration = owner.presenter.controller.configurations.findById(event.configurationId)
        return if (configuration != null) {
            // The database manager must already exist here; a null instance throws.
            val poiCache = DatabaseManager.instance!!.caches.get(CacheKey.Type.POIS) as POICache
            // Buffers all emitted items and runs the source on the computation scheduler, keyed by
            // the configuration's catalog id and the clicked id.
            Flowable.create(
                PointOfInformationSource(poiCache, configuration.requireCatalog().id, event.infoPoiID),
                BackpressureStrategy.BUFFER
            ).y(Schedulers.computation())
        } else {
            Flowable.i<PointOfInformation>()
        } as R
    }
}
