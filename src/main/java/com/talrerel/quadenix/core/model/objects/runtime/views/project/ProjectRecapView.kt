/*
 * One recap or cart line: a configuration of a project, with a quantity and a cart row id. The
 * totals multiply the configuration's unit figures by quantity when asked to. hashCode digests the
 * furniture, the part ids and the quantity, while equals stays identity. items builds the sorted
 * and merged row list that the recap shows, always in NO_BANNER mode. projectPosition is only
 * stored here; the class never computes it itself.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.project

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.Serializable
import java.math.BigDecimal

/**
 * One line of a recap or of the cart: a configuration of a project, [quantity] times.
 *
 * [id] is the row of the line in the cart table (-1 when not in the cart). The hash code sums up
 * what the line shows, so the cart can tell identical lines; equality stays identity, as the same
 * line may be listed under several projects.
 */
class ProjectRecapView private constructor(
    val configuration: Configuration,
    private val project: Project,
) : Serializable {
    var id: Long = -1L
    /**
     * Multiplies both totals and feeds the hash; nothing here bounds it, so zero or negative
     * values flow straight into the totals.
     */
    var quantity: Int = 1

    fun project(): Project = project

    /**
     * Price of the configuration, times [quantity] when [withQuantity].
     */
    fun totalPrice(withQuantity: Boolean): BigDecimal {
        // A configuration without furniture has no price to read and counts as zero.
        val price = if (configuration.hasFurniture()) configuration.price() else BigDecimal.ZERO
        // Example: a unit price of 19.90 with quantity 3 gives 59.70, and the product keeps the
        // unit price's scale of two.
        return if (withQuantity) price.multiply(BigDecimal.valueOf(quantity.toLong())) else price
    }

    fun totalPrice(): BigDecimal = totalPrice(true)

    /**
     * Ecotax of the configuration, times [quantity] when [withQuantity].
     */
    fun totalEcotax(withQuantity: Boolean): BigDecimal {
        // Uses the same zero fallback as the price; the ecotax comes from the configuration's
        // price breakdown.
        val ecotax = if (configuration.hasFurniture()) configuration.prices().totalEcotax() else BigDecimal.ZERO
        return if (withQuantity) ecotax.multiply(BigDecimal.valueOf(quantity.toLong())) else ecotax
    }

    fun totalEcotax(): BigDecimal = totalEcotax(true)

    override fun hashCode(): Int {
        // Starts from the furniture id (0 without furniture), then folds in each part with the
        // usual 31 * result + next pattern.
        var result = configuration.hasFurniture().let { if (it) configuration.furniture().id().hashCode() else 0 }
        // The id lists hash in order, so the same parts yielded in another map order give another
        // hash.
        result = 31 * result + configuration.accessories().values.map { it.id() }.hashCode()
        result = 31 * result + configuration.shades().values.map { it.id() }.hashCode()
        // Because quantity is mutable and part of the hash, a line must not change quantity while
        // it serves as a key in a hash-based set or map.
        result = 31 * result + quantity
        return result
    }

    /**
     * Lines that share a hash are still unequal unless they are the very same object.
     */
    override fun equals(other: Any?): Boolean = this === other

    companion object {
        /**
         * The recap line of [configuration] in [project], as listed in recaps, the cart and mails.
         */
        @JvmStatic
        fun classicUsage(configuration: Configuration, project: Project): ProjectRecapView =
            ProjectRecapView(configuration, project)
    }

    // For CartAdapter (the cart's lines).
    /** Where the line sits among the lines of its project in the cart. */
    enum class ProjectPosition {
        /** The only line of its project. */
        ALONE,
        /** The last of several lines of its project. */
        LAST,
        /** One of several lines of its project, not the last. */
        MIDDLE
    }

    /**
     * Stays ALONE until setProjectPosition is called.
     */
    private var position: ProjectPosition = ProjectPosition.ALONE

    fun projectPosition(): ProjectPosition = position

    fun setProjectPosition(position: ProjectPosition) {
        this.position = position
    }

    /** The photo of the line's furniture, if it has one. */
    fun mainPhoto(): String? = configuration.mainPhoto()

    /**
     * What the line shows of its configuration, in recap order: the furniture, then the shades and
     * the accessories, each under its header, equal parts merged into one counted row.
     */
    val items: List<com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem>
        get() {
            val mode = com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode.NO_BANNER
            val views = ArrayList<com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem>()
            // Without furniture the list is empty: there is no furniture row and no headers.
            if (!configuration.hasFurniture()) return views
            views.add(com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture(mode, configuration))
            // Adds a header and then the group's rows. The header is passed as a lambda so that no
            // header object is built for an empty group.
            fun addParts(parts: Collection<com.talrerel.quadenix.core.model.objects.server.BasePart<*>>, header: () -> com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem) {
                if (parts.isEmpty()) return
                views.add(header())
                val rows = ArrayList<com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart>()
                for (part in parts) {
                    val row = com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart(mode, part, configuration)
                    // Linear search: a part that canBeMergedWith an earlier row is folded into it
                    // through addCount instead of getting its own row, so three identical handles
                    // become one row.
                    val same = rows.firstOrNull { it.canBeMergedWith(row) }
                    if (same != null) same.addCount(row) else rows.add(row)
                }
                views.addAll(rows)
            }
            addParts(configuration.shades().values) { com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader(mode, configuration) }
            addParts(configuration.accessories().values) { com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader(mode, configuration) }
            // Headers and rows were appended group by group, but the final order is whatever
            // ConfigurationViewItem's comparison gives.
            views.sort()
            return views
        }
}
