/*
 * Base class for the entries listed in configuration views. Each item keeps its type, banner mode
 * and configuration, and reads the catalog and the price-display flag once when it is built.
 * equals and hashCode combine the type with hooks each subclass provides. compareTo orders items
 * first by their type's sort index for this item's mode, then by the subclass hook. The
 * companion's comparePartsAndCategories is a shared ordering for accessory, shade and
 * shade-category-chooser items, applying accessory position, then target grouping, then the part's
 * own order, then doubling and rotation.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic

import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.io.Serializable

/**
 * Object encapsulating a [usage] and a [Configuration].
 */
abstract class ConfigurationViewItem(
    val type: ConfigurationViewType,
    val usage: TopBannerMode,
    val configuration: Configuration,
) : Serializable, Comparable<ConfigurationViewItem> {
    enum class Usage {
        CART, HTML, MAIL, RECAP
    }

    /**
     * Read once at construction, so this flag does not follow later changes to the configuration.
     */
    private val displayPrice: Boolean = configuration.displayPrice(true)
    private val catalog: Catalog = configuration.requireCatalog()

    fun catalog(): Catalog {
        return catalog
    }

    fun displayPriceInternal(): Boolean {
        return displayPrice
    }

    abstract fun hashCodeInternal(): Int
    abstract fun equalsInternal(other: ConfigurationViewItem): Boolean

    override fun equals(other: Any?): Boolean {
        if (other !is ConfigurationViewItem) {
            return false
        }
        return type == other.type && equalsInternal(other)
    }

    /**
     * Final so every subclass hashes the same way, mixing the type into its own hash so that it
     * stays consistent with equals, which also checks type.
     */
    final override fun hashCode(): Int {
        return CommonUtils.combineHash(hashCodeInternal(), type)
    }

    abstract fun compareToInternal(other: ConfigurationViewItem): Int

    override fun compareTo(other: ConfigurationViewItem): Int {
        // Both sides are ranked with this item's mode. For example, under NO_BANNER without the
        // accessories-first flag, SHADE_HEADER (3) sorts before SHADE (4).
        val orderComparison = type.sortOrder(usage).compareTo(other.type.sortOrder(usage))
        return if (orderComparison == 0) compareToInternal(other) else orderComparison
    }

    companion object {
        private fun levelOf(part: FurniturePart): Long {
            return part.relationship().location().level
        }

        /**
         * Shades are grouped by their location's parent id and accessories by their relationship
         * id. Any other part type throws.
         */
        private fun targetIdOf(part: FurniturePart): Long {
            return when (part.partType()) {
                ModelType.shade -> part.relationship().location().parentId
                ModelType.accessory -> part.relationship().id()
                else -> throw IllegalArgumentException("Unsupported item type " + part.partType())
            }
        }

        /**
         * A shade with a parent modifiable takes that modifiable's parent location. Every other
         * case falls back to the part's parent target.
         */
        private fun parentLocation(part: BasePart<*>): BaseTarget? {
            if (part.partType() === ModelType.shade) {
                val modifiable = part.parentModifiable()
                if (modifiable != null) {
                    return modifiable.parentLocation()
                }
            }
            return part.parentTarget()
        }

        /**
         * Orders two items by the target they sit on and returns a negative, zero or positive
         * value like compareTo.
         */
        private fun sortByTarget(
            sameType: Boolean,
            me: ConfigurationViewItem,
            mePart: BasePart<*>,
            other: ConfigurationViewItem,
            otherPart: BasePart<*>
        ): Int {
            val targetId = targetIdOf(mePart)
            val otherTargetId = targetIdOf(otherPart)
            val sameParent = targetId == otherTargetId
            // On the same target, an accessory comes before a shade: 1 when this part is the
            // shade, -1 otherwise.
            if (sameParent && mePart.partType() !== otherPart.partType()) {
                return if (mePart.partType() === ModelType.shade) 1 else -1
            }
            // Parent locations are compared first. For parts of the same kind, a tie is broken by
            // comparing their parent targets.
            var parentComparison = CommonUtils.compareNullable(parentLocation(mePart), parentLocation(otherPart))
            if (parentComparison == 0 && mePart.partType() === otherPart.partType()) {
                parentComparison = CommonUtils.compareNullable(mePart.parentTarget<BaseTarget>(), otherPart.parentTarget<BaseTarget>())
            }

            // Mixing a part with a chooser: an accessory goes before anything on the same target.
            // A chooser goes after an accessory on its target and before a shade whose parent also
            // compares equal. A shade goes after the chooser in that case. Other type pairs throw.
            if (!sameType) {
                when (me.type) {
                    ConfigurationViewType.ACCESSORY -> {
                        if (sameParent) {
                            return -1
                        }
                    }

                    ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> when (other.type) {
                        ConfigurationViewType.ACCESSORY -> {
                            if (sameParent) {
                                return 1
                            }
                        }

                        ConfigurationViewType.SHADE -> {
                            if (sameParent && parentComparison == 0) {
                                return -1
                            }
                        }

                        else -> throw IllegalArgumentException("Unsupported type " + other.type)
                    }

                    ConfigurationViewType.SHADE -> {
                        if (sameParent && parentComparison == 0) {
                            return 1
                        }
                    }

                    else -> throw IllegalArgumentException("Unsupported type " + me.type)
                }
            }
            return parentComparison
        }

        /**
         * Shared ordering for accessories, shades and shade category choosers. A later step only
         * runs when the earlier ones tie, except that target sorting replaces the accessory
         * result.
         */
        fun comparePartsAndCategories(
            usage: TopBannerMode,
            me: ConfigurationViewItem,
            other: ConfigurationViewItem
        ): Int {
            // Accessory and shade items give their part, and a chooser gives its shade. Every
            // other type throws.
            val mePart = when (me.type) {
                ConfigurationViewType.ACCESSORY -> (me as ConfigurationViewPart).part
                ConfigurationViewType.ACCESSORY_CHOOSER -> throw IllegalArgumentException("Unsupported type " + me.type)
                ConfigurationViewType.SHADE -> (me as ConfigurationViewPart).part
                ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> (me as ConfigurationViewCategoryChooser).shade
                ConfigurationViewType.FURNITURE -> throw IllegalArgumentException("Unsupported type " + me.type)
                ConfigurationViewType.SHADE_HEADER -> throw IllegalArgumentException("Unsupported type " + me.type)
                else -> throw IllegalArgumentException("Unsupported type " + me.type)
            }
            val otherPart = when (other.type) {
                ConfigurationViewType.ACCESSORY -> (other as ConfigurationViewPart).part
                ConfigurationViewType.ACCESSORY_CHOOSER -> throw IllegalArgumentException("Unsupported type " + other.type)
                ConfigurationViewType.SHADE -> (other as ConfigurationViewPart).part
                ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> (other as ConfigurationViewCategoryChooser).shade
                ConfigurationViewType.FURNITURE -> throw IllegalArgumentException("Unsupported type " + other.type)
                ConfigurationViewType.SHADE_HEADER -> throw IllegalArgumentException("Unsupported type " + other.type)
                else -> throw IllegalArgumentException("Unsupported type " + other.type)
            }
            // Both items are parts, or both are category choosers
            val sameType = (me.type != ConfigurationViewType.SHADE_CATEGORY_CHOOSER) ==
                (other.type != ConfigurationViewType.SHADE_CATEGORY_CHOOSER)
            var comparison: Int = 0

            // When enabled and both items are accessories, modular ones come first and are ordered
            // by leftDistance. Two non-modular accessories tie.
            if (ModelConfiguration.areRecapAccessoriesSortedLeftToRight &&
                me.type == ConfigurationViewType.ACCESSORY && other.type == ConfigurationViewType.ACCESSORY
            ) {
                val isThisPartModular = ((me as ConfigurationViewPart).part as Accessory).isModular
                val isThatPartModular = ((other as ConfigurationViewPart).part as Accessory).isModular
                comparison = if (isThisPartModular && isThatPartModular) {
                    me.leftDistance.compareTo(other.leftDistance)
                } else if (isThisPartModular) {
                    -1
                } else if (isThatPartModular) {
                    1
                } else {
                    0
                }
            }

            // This overwrites any left-to-right result, so the accessory order only survives when
            // target sorting is off for the mode.
            if (usage.sortPartsByTarget) {
                comparison = sortByTarget(sameType, me, mePart, other, otherPart)
            }

            // Falls back to the parts' own natural order.
            if (comparison == 0) comparison = mePart.compareTo(otherPart)

            // A remaining tie between items of the same group is broken by isDoubled, then by
            // rotatedBy, both through compareNullable.
            if (sameType && comparison == 0) {
                val myPart = me as ConfigurationViewPart
                val otherPart = other as ConfigurationViewPart
                comparison = CommonUtils.compareNullable(myPart.isDoubled, otherPart.isDoubled)
                if (comparison == 0) {
                    comparison = CommonUtils.compareNullable(myPart.rotatedBy, otherPart.rotatedBy)
                }
            }
            return comparison
        }
    }
}
