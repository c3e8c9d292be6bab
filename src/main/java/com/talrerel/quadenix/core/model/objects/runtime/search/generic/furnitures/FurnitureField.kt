/*
 * Adapts one product sheet field of a catalog to the generic search field. Its kind is read once
 * when it is built, while its type and search type are read from the product sheet field each time
 * they are asked for.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures

import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField

/**
 * A field of the furniture search, for one field of the catalog's product sheets. It is predefined
 * when the product sheet field stands for a built-in search (name, reference...), generic
 * otherwise.
 */
class FurnitureField(val productSheetField: ProductSheetField) :
    Field<SearchField>(productSheetField.predefinedSearchField()) {

    /**
     * Being read every time, the type always follows the product sheet field, which is what
     * Field.saveValues uses to parse input.
     */
    override val type: FieldType
        get() = productSheetField.type()

    override val searchType: FieldSearchType
        get() = productSheetField.searchType()
}
