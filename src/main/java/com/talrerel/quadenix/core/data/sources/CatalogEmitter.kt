/*
 * Streams the stored catalogs into a Flowable, one at a time, inside subscribe. It can filter them
 * by the data layer's search settings, and it completes after the last one.
 */
package com.talrerel.quadenix.core.data.sources

import app.catalog.tasks.CatalogData
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the catalogs stored in [catalogs], one by one, then completes. For a search
 * ([forSearch]) only the catalogs whose search is enabled are emitted.
 */
class CatalogEmitter(
    private val catalogs: CatalogData,
    private val forSearch: Boolean
) : FlowableOnSubscribe<Catalog> {
    override fun subscribe(emitter: FlowableEmitter<Catalog>) {
        for (catalog in catalogs.all()) {
            // A list that went away stops the reading.
            if (emitter.isCancelled) return
            // For a search the data layer must already be set, since instance is dereferenced with
            // !!; outside a search, the settings are never read.
            if (!forSearch || DataLayer.instance!!.searchSettings().isSearchEnabled(catalog)) {
                emitter.onNext(catalog)
            }
        }
        // Reached only when the loop ran to the end without a cancellation; an empty catalog list
        // completes at once.
        emitter.onComplete()
    }
}
