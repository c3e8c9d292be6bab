package com.talrerel.quadenix.core.model.objects.server

/**
 * A field of the product sheet (product_sheet_fields row): the label of a dynamic field.
 */
class ProductSheetField(val id: Long, val name: String, val position: Long)
