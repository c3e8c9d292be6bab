/*
 * Holds a theme's shades through the links of its base and, when useThemePrice is set, one price
 * for the whole set. priceAsStringForList formats that price with no catalog, so no coefficient or
 * currency is applied. subtitle turns an empty reference into null so the chooser's tile can leave
 * that line out.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.utils.PriceUtils
import java.math.BigDecimal

/**
 * A dressing theme (themes row): shades applied together, priced as one when [useThemePrice].
 */
class Theme(
    id: Long,
    name: String?,
    reference: String,
    family: String?,
    links: List<BaseThemeLinks>,
    private val useThemePrice: Boolean,
    private val price: BigDecimal? = null,
) : BaseTheme(id, name, reference, family, links) {
    /**
     * Tells whether price() is the one to show; when false, priceAsStringForList gives null even
     * if a price is set.
     */
    fun useThemePrice(): Boolean = useThemePrice

    /**
     * Price of the whole theme, used when [useThemePrice]; null when the server gives none.
     */
    fun price(): BigDecimal? = price

    // For PartChooserAdapter.
    /**
     * The theme's own price as the chooser's tiles show it; null when the theme is priced by its
     * shades (not [useThemePrice]) or has no price.
     */
    fun priceAsStringForList(): String? = if (useThemePrice) PriceUtils.priceAsString(null, price) else null

    // For PartChooserAdapter.
    /** The line under the theme's name in the chooser: its reference, null when it has none. */
    fun subtitle(): String? = reference().ifEmpty { null }
}
