/*
 * Works as a function object: invoking it loads every product sheet field of the catalog through
 * the PRODUCT_SHEET_FIELDS mapper into a map keyed by id. It then wraps each field in a
 * FurnitureField, sorted by position.
 */
package com.talrerel.quadenix.data.db.loaders

import app.catalog.tasks.FurnitureLoader
import app.catalog.tasks.ProductSheetMapper
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.quadenix.core.model.objects.server.Catalog

/**
 * Reads the search fields of [catalog]: one field per product sheet field of the catalog, in
 * their position order. Used to fill [FurnitureLoader.furnitureFieldsCache] on a miss.
 */
class FurnitureFieldsFetcher(
    private val loader: FurnitureLoader,
    private val catalog: Catalog
) : () -> FurnitureFields {
    override fun invoke(): FurnitureFields {
        // The result's order comes from the sort by position that follows, not from the map.
        val found = LinkedHashMap<Long, com.talrerel.quadenix.core.model.objects.server.ProductSheetField>()
        // No ids: every product sheet field of the catalog.
        (loader.entity[DataLayer.DataType.PRODUCT_SHEET_FIELDS] as ProductSheetMapper)
            .load(found, catalog.id, emptyList())
        // sortedBy is stable, so fields with equal positions keep the order in which the map holds
        // them.
        return FurnitureFields(found.values.sortedBy { it.position() }.map { FurnitureField(it) })
    }
}
