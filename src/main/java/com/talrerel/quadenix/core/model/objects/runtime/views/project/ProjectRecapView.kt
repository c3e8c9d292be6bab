package com.talrerel.quadenix.core.model.objects.runtime.views.project

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.BasePart
import java.io.Serializable
import java.math.BigDecimal

/**
 * One line of a recap or of the cart: a configuration of a project, [quantity] times, with the
 * rows describing it ([items]: the furniture, then its shades and accessories under their headers,
 * equal parts merged into one row with a count).
 *
 * [id] is the row of the line in the cart table (-1 when not in the cart). The hash code sums up
 * what the line shows, so the cart can tell identical lines; equality stays identity, as the same
 * line may be listed under several projects.
 */
class ProjectRecapView private constructor(
    val configuration: Configuration,
    private val project: Project,
    val items: List<ConfigurationViewItem>,
) : Serializable {
    var id: Long = -1L
    var quantity: Int = 1

    fun project(): Project = project

    /**
     * Price of the configuration, times [quantity] when [withQuantity].
     */
    fun totalPrice(withQuantity: Boolean): BigDecimal {
        val price = if (configuration.hasFurniture()) configuration.price() else BigDecimal.ZERO
        return if (withQuantity) price.multiply(BigDecimal.valueOf(quantity.toLong())) else price
    }

    fun totalPrice(): BigDecimal = totalPrice(true)

    /**
     * Ecotax of the configuration, times [quantity] when [withQuantity].
     */
    fun totalEcotax(withQuantity: Boolean): BigDecimal {
        val ecotax = if (configuration.hasFurniture()) configuration.prices().totalEcotax() else BigDecimal.ZERO
        return if (withQuantity) ecotax.multiply(BigDecimal.valueOf(quantity.toLong())) else ecotax
    }

    fun totalEcotax(): BigDecimal = totalEcotax(true)

    override fun hashCode(): Int {
        var result = configuration.hasFurniture().let { if (it) configuration.furniture().id().hashCode() else 0 }
        result = 31 * result + items.hashCode()
        result = 31 * result + quantity
        return result
    }

    override fun equals(other: Any?): Boolean = this === other

    companion object {
        /**
         * The recap line of [configuration] in [project], as listed in recaps, the cart and mails.
         */
        @JvmStatic
        fun classicUsage(configuration: Configuration, project: Project): ProjectRecapView =
            ProjectRecapView(configuration, project, recapItems(TopBannerMode.NO_BANNER, configuration))

        /**
         * Rows of [configuration] for [usage]: the furniture, then the shades and the accessories,
         * each kind under its header in a recap, equal parts merged and everything sorted.
         */
        internal fun recapItems(usage: TopBannerMode, configuration: Configuration): List<ConfigurationViewItem> {
            val items = ArrayList<ConfigurationViewItem>()
            if (!configuration.hasFurniture()) return items
            items.add(ConfigurationViewFurniture(usage, configuration))
            val withHeaders = !usage.isBannerEnabled
            val furniture = configuration.furniture()
            val showShades = furniture.shadeConfig().isConfigurable || ModelConfiguration.areNonConfigurableShadesDisplayedInRecap
            if (showShades && configuration.shades().isNotEmpty()) {
                if (withHeaders) items.add(ConfigurationViewShadeHeader(usage, configuration))
                items.addAll(mergedParts(usage, configuration, configuration.shades().values))
            }
            val showAccessories = !withHeaders || ModelConfiguration.areAccessoriesDisplayedInRecap
            if (showAccessories && configuration.accessories().isNotEmpty()) {
                if (withHeaders) items.add(ConfigurationViewAccessoryHeader(usage, configuration))
                items.addAll(mergedParts(usage, configuration, configuration.accessories().values))
            }
            items.sort()
            return items
        }

        /**
         * One row per distinct part, counting the parts that can be merged with it.
         */
        internal fun mergedParts(
            usage: TopBannerMode,
            configuration: Configuration,
            parts: Collection<BasePart<*>>,
        ): List<ConfigurationViewPart> {
            val rows = ArrayList<ConfigurationViewPart>()
            for (part in parts) {
                val row = ConfigurationViewPart(usage, part, configuration)
                val same = rows.firstOrNull { it.canBeMergedWith(row) }
                if (same != null) same.addCount(row) else rows.add(row)
            }
            return rows
        }
    }
}
