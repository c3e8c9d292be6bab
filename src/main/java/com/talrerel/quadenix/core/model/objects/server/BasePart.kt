package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import java.math.BigDecimal

/**
 * A part placed on a furniture (an accessory or a shade): its server data and where it stands
 * ([relationship]). [T] is the concrete part, returned by [copy].
 */
abstract class BasePart<T : BasePart<T>>(
    private val id: Long,
    private val name: String,
    private val description: String?,
    private val reference: String,
    private val internalReference: String,
    private val family: String?,
    private val price: BigDecimal?,
    private var relationship: PartInstance,
) {
    // Configuration the part is placed in, once linked.
    private var configuration: Configuration? = null

    /** The part kind, accessory or shade. */
    abstract fun partType(): ModelType

    /** The same part at another place. */
    abstract fun copy(relationship: PartInstance): T

    fun id(): Long = id

    fun name(): String = name

    fun description(): String? = description

    fun hasDescription(): Boolean = !description.isNullOrBlank()

    fun reference(): String = reference

    fun hasReference(): Boolean = reference.isNotEmpty()

    fun internalReference(): String = internalReference

    fun family(): String? = family

    fun price(): BigDecimal? = price

    fun hasPrice(): Boolean = price != null

    fun relationship(): PartInstance = relationship

    /** Instance id under which child parts of this part are placed. */
    fun idAsParent(): Long = relationship.id()

    fun configuration(): Configuration? = configuration

    fun linkTo(configuration: Configuration?) {
        this.configuration = configuration
    }

    override fun equals(other: Any?): Boolean =
        other is BasePart<*> && other.javaClass == javaClass && other.id == id && other.relationship == relationship

    override fun hashCode(): Int = 31 * id.hashCode() + relationship.hashCode()
}
