/*
 * Reads the labels a catalog gives its built-in searches from its search fields. Only the
 * collection search is set up, from the first field of that kind. When no such field exists, a
 * Label around null gives empty texts instead of failing.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField

/**
 * A catalog's furniture search set-up, from its product sheet fields: the fields that stand for
 * the built-in searches, and the labels the catalog gives them.
 */
class SearchConfiguration(fields: FurnitureFields) {

    /** The field of the collection search; its labels are empty when the catalog has none. */
    val collectionItem: Label = Label(fields.all().firstOrNull { it.predefined == SearchField.COLLECTION }?.productSheetField)

    /** The labels of a search field, as the catalog names it. */
    class Label(private val field: ProductSheetField?) {
        // Empty when there is no field. In searchName a blank value counts as missing, so orName
        // true then gives name() and false gives an empty text.
        fun name(): String = field?.name() ?: ""

        /** The name shown in the search; [orName] falls back to [name] when it has none. */
        fun searchName(orName: Boolean): String =
            field?.searchName?.takeIf { it.isNotBlank() } ?: if (orName) name() else ""
    }
}
