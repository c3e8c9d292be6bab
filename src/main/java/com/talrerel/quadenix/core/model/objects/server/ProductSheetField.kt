/*
 * Describes one product sheet field: its name, display position, value type, search kind, icon and
 * units. predefinedSearchField compares searchName with each SearchField constant name, ignoring
 * case, and returns the first match. A null searchName, or one that matches no constant, gives
 * null, and the field is then searched as one the catalog defines itself.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.furniture.SearchField

/**
 * A field of the catalog's product sheets (product_sheet_field row): how it is shown and searched.
 * A field whose [searchName] names a built-in search ([SearchField]) is searched as that one.
 */
class ProductSheetField(
    private val id: Long,
    private val name: String,
    private val position: Long,
    private val type: FieldType,
    private val searchType: FieldSearchType,
    val icon: String?,
    val units: String?,
    val searchName: String?,
) : java.io.Serializable {
    fun id(): Long = id

    fun name(): String = name

    fun position(): Long = position

    fun type(): FieldType = type

    fun searchType(): FieldSearchType = searchType

    /**
     * The built-in search the field stands for, null for a field the catalog defines itself.
     */
    fun predefinedSearchField(): SearchField? =
        searchName?.let { name -> SearchField.values().firstOrNull { it.name.equals(name, ignoreCase = true) } }
}
