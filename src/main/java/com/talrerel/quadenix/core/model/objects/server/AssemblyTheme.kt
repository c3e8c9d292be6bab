/*
 * One accessory theme read by the DAO. It passes the shared theme fields to BaseTheme and keeps
 * whether the theme's own price applies, along with that price.
 */
package com.talrerel.quadenix.core.model.objects.server

import java.math.BigDecimal

/**
 * A theme of accessories (assembly_themes row): a set of accessories applied together on a
 * furniture's assembly, possibly sold at its own [price].
 */
class AssemblyTheme(data: AssemblyThemeTempData) :
    BaseTheme(data.id, data.name, data.reference, data.family, data.links.toList()) {
    private val useThemePrice: Boolean = data.useThemePrice
    private val price: BigDecimal? = data.price

    /**
     * True when the theme is sold at its own price rather than at the price of its accessories.
     */
    fun useThemePrice(): Boolean = useThemePrice

    fun price(): BigDecimal? = price

    /**
     * Mutable holder the DAO fills from a row.
     */
    class AssemblyThemeTempData {
        var id: Long = 0L
        var name: String? = null
        var reference: String = ""
        var family: String? = null
        /**
         * The constructor copies this list with toList, so reassigning or changing it afterwards
         * leaves the built theme unaffected.
         */
        var links: List<BaseThemeLinks> = emptyList()
        var useThemePrice: Boolean = false
        var price: BigDecimal? = null
    }
}
