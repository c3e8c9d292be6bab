/*
 * Publisher that fails each subscriber at once with a CausedException carrying the user-facing
 * message; loadFurniture switches to it when the furniture lookup is empty.
 */
package com.talrerel.quadenix.android.util

import com.talrerel.quadenix.core.model.objects.server.Furniture
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import app.errors.CausedException

class FurnitureNotFoundPublisher(private val furnitureId: Long?, private val reference: String?, private val errorMessage: String) : Publisher<Furniture>{
    override fun subscribe(subscriber: Subscriber<in Furniture>) {
        // Example: id 5 gives "No product with id 5" even when a reference is also set; reference
        // "AB" alone gives "No product with ref AB".
        val informationMessage = when {
            furnitureId != null -> "id $furnitureId"
            reference != null -> "ref $reference"
            else -> "no information"
        }
        subscriber.onError(CausedException(
                errorMessage,
                IllegalArgumentException(
                        "No product with $informationMessage")
        ))
    }
}
