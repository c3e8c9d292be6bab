/*
 * One reference of a furniture within a catalog, ordered by position, with a flag marking the
 * variant shown first.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A variant of a furniture (furniture_variants row): another reference of the same furniture.
 */
class FurnitureVariant(
    private val id: Long,
    val catalog: Catalog,
    // The mapper hands the row's columns in the table's order: the reference before the name.
    val reference: String,
    private val name: String,
    val position: Long,
    /** Whether this variant is the one a furniture shows first. */
    val isDefault: Boolean,
) : java.io.Serializable {
    fun id(): Long = id

    fun name(): String = name

    /**
     * Equality and hash go by id alone, so two variants with the same id match even when their
     * catalog or name differ.
     */
    override fun equals(other: Any?): Boolean = other is FurnitureVariant && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
