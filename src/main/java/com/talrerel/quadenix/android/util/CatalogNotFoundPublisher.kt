/*
 * Publisher that fails each subscriber at once with CatalogNotFoundException, carrying the
 * user-facing message and a cause that names the missing catalog id; loadFurniture switches to it
 * when the catalog lookup is empty.
 */
package com.talrerel.quadenix.android.util

import com.talrerel.quadenix.core.model.objects.server.Catalog
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import shared.platform.app.android.errors.CatalogNotFoundException

class CatalogNotFoundPublisher(private val errorMessage: String, private val catalogId: Long) :
    Publisher<Catalog> {

    override fun subscribe(subscriber: Subscriber<in Catalog>) {
        // Example: catalogId 42 gives the cause text "Catalog id not found 42".
        subscriber.onError(
            CatalogNotFoundException(errorMessage, IllegalArgumentException(
                "Catalog id not found $catalogId")))
    }

}
