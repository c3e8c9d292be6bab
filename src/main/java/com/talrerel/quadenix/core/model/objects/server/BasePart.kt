/*
 * Common base of accessories and shades. It stores the server fields, the part's relationship
 * (where it is placed) and its runtime links to a configuration and a photo. Subclasses supply
 * partType and copy. parentTarget and parentModifiable resolve the parent through the linked
 * configuration, so linkTo must run first or they return null. Parts are ordered by name then id
 * and are equal by class, id and relationship; the chooser helpers format the price, the subtitle
 * and removability.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.utils.PriceUtils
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
    private val ecotax: BigDecimal?,
    private var relationship: PartInstance,
) : FurniturePart, Comparable<BasePart<*>> {
    // Configuration the part is placed in, once linked.
    private var configuration: Configuration? = null

    // Photo of the part, once its documents are read.
    private var photo: Photo? = null

    /** The part kind, accessory or shade. */
    abstract override fun partType(): ModelType

    /** The same part at another place. */
    abstract fun copy(relationship: PartInstance): T

    /**
     * The same part at [relationship], without what it was given in its configuration (such as a
     * shade's rotation); not linked to any configuration.
     */
    open fun copyWithoutRuntimeInfo(relationship: PartInstance): T = copy(relationship)

    /** The same part at the same place, to change without changing this one. */
    fun copy(): T = copy(relationship)

    override fun id(): Long = id

    override fun name(): String = name

    fun description(): String? = description

    /**
     * Blank descriptions count as none, whereas hasReference treats any non-empty reference, even
     * one of spaces, as present.
     */
    fun hasDescription(): Boolean = !description.isNullOrBlank()

    override fun reference(): String = reference

    fun hasReference(): Boolean = reference.isNotEmpty()

    fun internalReference(): String = internalReference

    override fun family(): String? = family

    /**
     * Open so that subclasses may price differently; hasPrice and priceAsStringForList read the
     * stored field, not this method.
     */
    open fun price(): BigDecimal? = price

    fun ecotax(): BigDecimal? = ecotax

    fun hasPrice(): Boolean = price != null

    override fun relationship(): PartInstance = relationship

    override fun photo(): Photo? = photo

    fun setPhoto(photo: Photo?) {
        this.photo = photo
    }

    /**
     * The target the part stands on (a [Zone] for a shade, an [AssemblyLocation] for an
     * accessory), found on its parent in the linked configuration; null when it is not linked or
     * the target is not loaded.
     */
    fun <U : BaseTarget> parentTarget(): U? {
        // A missing configuration, or no modifiable for the parent instance id, ends the lookup
        // with null.
        val parent = configuration?.modifiableForInstanceId(relationship.location().parentId, false) ?: return null
        // Shades look in the SHADES targets, and every other kind looks in ACCESSORIES.
        val type = if (partType() == ModelType.shade) Modifiable.ModifiableType.SHADES else Modifiable.ModifiableType.ACCESSORIES
        // Keyed by the compatibility's target id. U is not checked, so asking for the wrong target
        // type fails only when the result is used.
        return parent.targets<U>(type)[relationship.compatibility().targetId]
    }

    // Copies what the part learnt after it was built (its photo) into a copy of it.
    protected fun keepStateIn(copy: T): T {
        // Only the photo is carried over; the configuration link is not, so copies start unlinked.
        copy.setPhoto(photo)
        return copy
    }

    /**
     * The modifiable the part stands on (the structure or an accessory) in its linked
     * configuration; null when not linked.
     */
    fun parentModifiable(): Modifiable? =
        configuration?.modifiableForInstanceId(relationship.location().parentId, false)

    /**
     * Name preceded by the part's categories, as the recap shows it when asked to; parts without
     * categories show their name alone.
     */
    open fun nameWithCategories(): String = name

    /**
     * Parts sort by name, then by id, so rows with the same name keep a steady order.
     */
    override fun compareTo(other: BasePart<*>): Int {
        // Example: "knob" with id 7 against "Knob" with id 3 ties on name ignoring case, then 7
        // against 3 makes the result positive.
        val byName = name.compareTo(other.name, ignoreCase = true)
        return if (byName != 0) byName else id.compareTo(other.id)
    }

    /** Instance id under which child parts of this part are placed. */
    fun idAsParent(): Long = relationship.id()

    fun configuration(): Configuration? = configuration

    /**
     * Passing null unlinks the part, after which parentTarget and parentModifiable return null.
     */
    fun linkTo(configuration: Configuration?) {
        this.configuration = configuration
    }

    /**
     * The exact same runtime class is required, so an accessory and a shade sharing an id are
     * never equal, while a copy at the same relationship equals the original.
     */
    override fun equals(other: Any?): Boolean =
        other is BasePart<*> && other.javaClass == javaClass && other.id == id && other.relationship == relationship

    /**
     * Uses id and relationship, the same fields that equals compares.
     */
    override fun hashCode(): Int = 31 * id.hashCode() + relationship.hashCode()

    // For PartChooserAdapter.
    /**
     * The price as the chooser's tiles show it, in the currency of the linked configuration's
     * catalog; null when the part has none or its configuration hides prices.
     */
    fun priceAsStringForList(): String? {
        // An unlinked part has a null configuration, which makes the displayPrice test false, so
        // its price is still shown.
        if (!hasPrice() || configuration?.displayPrice(true) == false) return null
        // The catalog is passed only for a linked configuration that has furniture; otherwise
        // priceAsString receives null for it.
        return PriceUtils.priceAsString(configuration?.takeIf { it.hasFurniture() }?.requireCatalog(), price)
    }

    // For PartChooserAdapter.
    /** The line under the part's name in the chooser: its reference, null when it has none. */
    fun subtitle(): String? = reference.ifEmpty { null }

    // For PartChooserAdapter.
    /**
     * Whether the user may take the part off, leaving its target empty: only an accessory can be
     * (a shade is replaced, not removed), as its target's rule says, or [whenUnknown] while it is
     * not linked to its target.
     */
    fun isRemovable(whenUnknown: Boolean): Boolean =
        partType() == ModelType.accessory && (parentTarget<BaseTarget>()?.isRemovable ?: whenUnknown)
}
