package com.talrerel.quadenix.core.model.objects.server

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
    fun useThemePrice(): Boolean = useThemePrice

    /**
     * Price of the whole theme, used when [useThemePrice]; null when the server gives none.
     */
    fun price(): BigDecimal? = price
}
