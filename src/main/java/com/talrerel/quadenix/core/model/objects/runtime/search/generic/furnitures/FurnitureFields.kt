/*
 * Splits a catalog's search fields into the simple-search text field and all the rest. Both lists
 * are filtered anew on each call.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.quadenix.core.model.enums.furniture.SearchField

/**
 * The search fields of a catalog: the free text field of the simple search, and the others,
 * offered by the advanced search.
 */
class FurnitureFields(private val fields: List<FurnitureField>) {

    fun all(): List<FurnitureField> = fields

    fun simpleFields(): List<FurnitureField> = fields.filter { it.predefined == SearchField.SIMPLE_SEARCH }

    fun advancedFields(): List<FurnitureField> = fields.filter { it.predefined != SearchField.SIMPLE_SEARCH }

    /**
     * Any field that is not of the simple-search kind, predefined or not, makes the advanced
     * search available.
     */
    fun hasAdvancedSearch(): Boolean = advancedFields().isNotEmpty()
}
