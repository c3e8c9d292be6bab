/*
 * Formats prices through priceAsString, which reads the catalog's corrected coefficient and
 * currency from the app model and formats the result in the device's default locale. Without a
 * catalog the price is shown unscaled and with no currency.
 */
package com.talrerel.quadenix.core.model.utils

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/** Formats prices for display, in the currency the user chose for the catalog. */
object PriceUtils {
    /**
     * [price] times the catalog's price coefficient as corrected by the app (the user's or the
     * catalog's own), with two decimals in the device's number format, followed by the catalog's
     * currency as corrected by the app (its own or the app-wide one), e.g. "1 234,50 €";
     * null when there is no price to show.
     */
    @JvmStatic
    fun priceAsString(catalog: Catalog?, price: BigDecimal?): String? {
        if (price == null) return null
        val format = NumberFormat.getNumberInstance(Locale.getDefault()).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
        val coefficient = catalog?.let { Model.instance().app.correctedPriceCoefficient(it) } ?: BigDecimal.ONE
        // Rounded half up to two decimals before formatting, e.g. 10.005 with a coefficient of 1
        // gives 10.01, written "10.01" or "10,01" as the locale writes it.
        val amount = format.format(price.multiply(coefficient).setScale(2, RoundingMode.HALF_UP))
        val currency = catalog?.let { Model.instance().app.correctedCurrency(it) }
        // A null or blank currency gives the amount alone, with no trailing space.
        return if (currency.isNullOrBlank()) amount else "$amount $currency"
    }
}
