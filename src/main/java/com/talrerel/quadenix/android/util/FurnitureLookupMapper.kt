/*
 * Function for the flatMap in loadFurniture. It ignores the catalog it receives and observes
 * furnitures from the DataLayer, by id when one is given and otherwise by reference.
 */
package com.talrerel.quadenix.android.util

import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import app.data.db.DataLayer
import shared.platform.app.storage.database.query.cursor.args.helpers.toArgs

/**
     * Maps a catalog to the flowable of the furniture given by id or reference.
     */
    class FurnitureLookupMapper(private val furnitureId: Long?, private val furnitureRef: String?) :
            Function<Catalog, Flowable<Furniture>> {
        /**
         * An id wins over a reference when both are set; with neither, apply throws, which the
         * checks made before loadFurniture prevent.
         */
        override fun apply(t: Catalog): Flowable<Furniture> {
            return when {
                furnitureId != null -> DataLayer.instance!!.furnitures().observeByIds(furnitureId.toArgs())
                furnitureRef != null -> DataLayer
                        .instance!!.furnitures()
                        .observeByReference(furnitureRef.toArgs())
                else -> throw IllegalArgumentException("Cannot get furniture without info")
            }
    }

}
