/*
 * Works out the prices of one configuration and turns them into display texts. The total adds the
 * furniture price, then the accessories (or the assembly theme's own price) and the shades (or the
 * dressing theme's own price). The ecotax always adds up every part. The texts are gated by the
 * configuration's displayPrice checks and formatted with its catalog. The companion object adds
 * these figures up over several configurations.
 */
package com.talrerel.quadenix.core.model.objects.runtime.price

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.utils.PriceUtils
import java.math.BigDecimal

/**
 * Prices of a configuration: the furniture's own price, plus its accessories and its shades. A
 * theme sold at its own price replaces the prices of the parts it covers (shades for a dressing
 * theme, accessories for an assembly theme).
 */
class ConfigurationPrices(private val configuration: Configuration) {

    /**
     * Each call returns a new inner object that reads this configuration. Neither helper holds any
     * state of its own.
     */
    fun parts(): PartPrices = PartPrices()

    fun themes(): ThemePrices = ThemePrices()

    /**
     * Total price; zero without furniture.
     */
    fun total(): BigDecimal {
        // Without furniture there is nothing to price, so zero is returned before furniture() is
        // ever called.
        if (!configuration.hasFurniture()) return BigDecimal.ZERO
        // A missing price counts as zero. Example: furniture 100, one accessory at 20 and one
        // without a price, and shades under a dressing theme sold at 50 give 100 + 20 + 0 + 50 =
        // 170.
        var total = configuration.furniture().price ?: BigDecimal.ZERO
        total = total.add(accessoriesTotal())
        total = total.add(shadesTotal())
        return total
    }

    /**
     * Ecotax included in [total].
     */
    fun totalEcotax(): BigDecimal {
        if (!configuration.hasFurniture()) return BigDecimal.ZERO
        // Unlike total, this always adds the ecotax of every accessory and shade, even when a
        // theme's own price replaces their prices.
        var total = configuration.furniture().ecotax ?: BigDecimal.ZERO
        for (accessory in configuration.accessories().values) total = total.add(accessory.ecotax() ?: BigDecimal.ZERO)
        for (shade in configuration.shades().values) total = total.add(shade.ecotax() ?: BigDecimal.ZERO)
        return total
    }

    /**
     * The formatted total, or null when the configuration shows no price.
     */
    fun totalAsString(): String? {
        // displayPrice(false) is the check for the whole configuration, whereas PartPrices asks
        // displayPrice(true).
        if (!configuration.displayPrice(false)) return null
        return PriceUtils.priceAsString(configuration.requireCatalog(), total())
    }

    /**
     * The formatted ecotax, or null when there is none to show.
     */
    fun totalEcotaxAsString(): String? {
        if (!configuration.displayPrice(false)) return null
        // A zero or negative ecotax comes back as null through ecotaxText.
        return ecotaxText(totalEcotax())
    }

    private fun accessoriesTotal(): BigDecimal {
        // The assembly theme wins only when it is set and sold at its own price. Otherwise each
        // accessory's price is added up.
        val assemblyTheme = configuration.assemblyThemeInstance()
        val theme = assemblyTheme.theme()
        if (theme != null && assemblyTheme.hasThemeWithPrice()) return themes().price(theme)
        // A part without a price (none, or zero in the cache) adds nothing.
        return configuration.accessories().values.fold(BigDecimal.ZERO) { sum, accessory -> sum.add(accessory.price() ?: BigDecimal.ZERO) }
    }

    private fun shadesTotal(): BigDecimal {
        // Same rule as accessoriesTotal, with the dressing theme taking the place of the shades.
        val dressingTheme = configuration.themeInstance()
        val theme = dressingTheme.theme()
        if (theme != null && dressingTheme.hasThemeWithPrice()) return themes().price(theme)
        return configuration.shades().values.fold(BigDecimal.ZERO) { sum, shade -> sum.add(shade.price() ?: BigDecimal.ZERO) }
    }

    private fun ecotaxText(ecotax: BigDecimal): String? {
        // A zero or negative amount gives null rather than a bracketed zero.
        if (ecotax.signum() <= 0) return null
        val amount = PriceUtils.priceAsString(configuration.requireCatalog(), ecotax) ?: return null
        // The amount is wrapped in brackets, which is the form used both for the whole
        // configuration and for a single part.
        return "($amount)"
    }

    /**
     * Prices of the parts of the configuration.
     */
    inner class PartPrices {
        /**
         * The formatted price of [part], or null when it has none or prices are not shown.
         */
        fun priceAsString(part: BasePart<*>): String? {
            // Both the part-level display check and the part's own price must allow the text.
            if (!configuration.displayPrice(true) || !part.hasPrice()) return null
            return PriceUtils.priceAsString(configuration.requireCatalog(), part.price())
        }

        /**
         * The formatted ecotax of [part], or null when it has none.
         */
        fun ecotaxAsString(part: BasePart<*>): String? {
            // There is no hasPrice check here. A null ecotax becomes zero and so yields null
            // through ecotaxText.
            if (!configuration.displayPrice(true)) return null
            return ecotaxText(part.ecotax() ?: BigDecimal.ZERO)
        }

        /**
         * How many units of [shade] cover its surface, with the unit price when [displayPrice]:
         * "3 x 12,00 €", or "3" alone.
         */
        fun numberOfUnitsDetails(shade: Shade, displayPrice: Boolean): String {
            // Without displayPrice, or when the unit price cannot be formatted, only the count is
            // returned.
            val units = shade.numberOfUnits()
            if (!displayPrice) return units.toString()
            val unitPrice = PriceUtils.priceAsString(configuration.requireCatalog(), shade.unitPrice())
                ?: return units.toString()
            return "$units x $unitPrice"
        }
    }

    /**
     * Prices of the themes, for those sold at their own price.
     */
    inner class ThemePrices {
        /**
         * A theme with no price counts as zero, so a priced theme without a value adds nothing in
         * place of its parts.
         */
        fun price(theme: Theme): BigDecimal = theme.price() ?: BigDecimal.ZERO

        fun price(theme: AssemblyTheme): BigDecimal = theme.price() ?: BigDecimal.ZERO
    }

    companion object {
        /**
         * Formatted total and ecotax of [configurations] that show a price; each is null when no
         * configuration shows one.
         */
        @JvmStatic
        fun totalPriceAndEcotaxAsString(configurations: List<Configuration>): Pair<String?, String?> {
            // Configurations without furniture, or whose price is hidden, are left out of both
            // sums.
            val priced = configurations.filter { it.hasFurniture() && it.displayPrice(false) }
            // Null for both when nothing remains, so the caller shows no price at all.
            if (priced.isEmpty()) return null to null
            var total = BigDecimal.ZERO
            var ecotax = BigDecimal.ZERO
            for (configuration in priced) {
                val prices = configuration.prices()
                total = total.add(prices.total())
                ecotax = ecotax.add(prices.totalEcotax())
            }
            // The first priced configuration's catalog formats both sums. Example: totals of 170
            // and 80 with ecotax of 0 and 3 give 250 formatted and 3 formatted in brackets.
            val catalog = priced.first().requireCatalog()
            // An ecotax sum of zero gives null, as ecotaxText does for a single configuration.
            val ecotaxText = if (ecotax.signum() > 0) PriceUtils.priceAsString(catalog, ecotax)?.let { "($it)" } else null
            return PriceUtils.priceAsString(catalog, total) to ecotaxText
        }
    }
}
