/*
 * Orders dynamic fields by their linked item's position.
 */
package com.talrerel.quadenix.common.collections

import com.talrerel.quadenix.core.model.objects.server.FurnitureDynamicField

/** Puts lists of catalog values in the order the catalog gives them. */
object ListSorting {

    /**
     * Sorts [fields] in place by the position of their product sheet field; fields not linked to
     * one go last.
     */
    fun sort(fields: MutableList<FurnitureDynamicField>) {
        // Long.MAX_VALUE sends unlinked fields to the end; sortBy is stable, so they keep their
        // relative order.
        fields.sortBy { it.linkedItem()?.position() ?: Long.MAX_VALUE }
    }
}
