/*
 * Holds one furniture's value for one product sheet field, and, once setLinkedItem is called, the
 * field it belongs to, which supplies the name, icon, units and type. Until that link is set,
 * name() gives an empty string, icon() gives null, isNumeric() gives false and valueAsString()
 * gives the bare value.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.fields.FieldType

/**
 * The value of a product sheet field for one furniture.
 */
class FurnitureDynamicField(data: FurnitureDynamicFieldTempData) : java.io.Serializable {
    private val furnitureId: Long = data.furnitureId
    private val dynamicFieldId: Long = data.dynamicFieldId
    val value: String? = data.value

    // The product sheet field this value belongs to, once loaded.
    private var linkedItem: ProductSheetField? = null

    fun furnitureId(): Long = furnitureId

    fun dynamicFieldId(): Long = dynamicFieldId

    fun linkedItem(): ProductSheetField? = linkedItem

    fun setLinkedItem(field: ProductSheetField?) {
        linkedItem = field
    }

    // For DatasheetFragment: a datasheet row shows the field's name and icon, then the value.
    fun name(): String = linkedItem?.name() ?: ""

    fun icon(): String? = linkedItem?.icon

    /** The value, followed by the field's units when it has some. */
    fun valueAsString(): String {
        val units = linkedItem?.units
        // Units follow the value after a space only when both are present. So "120" with "cm"
        // gives "120 cm", blank units give "120", and a null value gives an empty string.
        return if (value != null && !units.isNullOrBlank()) "$value $units" else value ?: ""
    }

    fun isNumeric(): Boolean = linkedItem?.type() == FieldType.NUMERIC

    /**
     * Mutable holder the mapper fills from a row, reused from row to row.
     */
    class FurnitureDynamicFieldTempData {
        var furnitureId: Long = 0L
        var dynamicFieldId: Long = 0L
        var value: String? = null
    }
}
