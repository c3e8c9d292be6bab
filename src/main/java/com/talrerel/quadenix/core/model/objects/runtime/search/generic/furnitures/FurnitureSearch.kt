/*
 * The furniture search form over a catalog's fields. It adds a filter for the catalog-defined
 * fields to the generic form.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search

/**
 * The furniture search of a catalog.
 */
class FurnitureSearch(fields: List<FurnitureField>) : Search<FurnitureField>(fields) {

    /**
     * Takes every field, simple and advanced alike, into the one form.
     */
    constructor(fields: FurnitureFields) : this(fields.all())

    /**
     * Fields with a value among those the catalog defines itself (not predefined).
     */
    fun activatedGenericFields(): List<FurnitureField> = fields().filter { it.predefined == null && it.isActivated }
}
