/*
 * Formats the catalog price of a furniture on its own. The text appears only when the app-wide
 * price switch, the furniture's own display flag and the app's corrected display setting for its
 * catalog all allow it.
 */
package com.talrerel.quadenix.core.model.objects.runtime.price

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.utils.PriceUtils

/**
 * Price texts of a furniture alone, as listed in the catalog.
 */
object FurniturePrices {
    /**
     * The price of [furniture] as [PriceUtils] formats it (e.g. "120.00 €"), or null when prices
     * are off, its catalog hides them, the user's price display setting of its catalog hides them
     * or it has none.
     */
    @JvmStatic
    fun priceAsString(furniture: Furniture): String? {
        // The two cheap checks come first, so Model.instance() is reached only when both of them
        // allow prices.
        if (!ModelConfiguration.arePricesEnabled || !furniture.displayPrice()) return null
        if (!Model.instance().app.correctedPriceDisplay(furniture.catalog())) return null
        return PriceUtils.priceAsString(furniture.catalog(), furniture.price)
    }
}
