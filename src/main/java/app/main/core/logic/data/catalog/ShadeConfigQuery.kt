/*
 * Reads one aggregate row for the dressing and maps it to a ShadeConfig. The use block closes the
 * cursor whether the mapping returns or throws.
 */
package app.main.core.logic.data.catalog

import app.catalog.tasks.ThemeData
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig

/**
 * Works out how the themes of dressing [dressingId] are offered, from the number of its themes
 * and whether any has a price of its own; the shade counterpart of `AccessoryConfigQuery`.
 */
class ShadeConfigQuery(
    private val owner: ThemeData,
    private val dressingId: Long,
) : () -> ShadeConfig {
    /**
     * Column 0 is read as the theme count and column 1 as the lowest theme price. A missing row
     * yields ZERO_OR_ONE_THEME.
     */
    override fun invoke() = owner.entity.provider.getSqlRegistry().themes().getPriceRows(dressingId).use { cursor ->
        val hasRow = cursor.moveToNext()
        // Only a count above 1 counts as several themes; a count of exactly 1 does not.
        val overflowing = hasRow && cursor.getLongOrZero(0) > 1L
        val priceFound = hasRow && cursor.getDoubleOrNull(1) != null
        when {
            // Several themes win over a price, as for accessories.
            overflowing -> ShadeConfig.MULTIPLE_THEME
            // Example: count 3 with a price gives MULTIPLE_THEME; count 1 with a price of 12.5
            // gives ONE_THEME_WITH_PRICE; count 1 with no price gives ZERO_OR_ONE_THEME.
            priceFound -> ShadeConfig.ONE_THEME_WITH_PRICE
            else -> ShadeConfig.ZERO_OR_ONE_THEME
        }
    }
}
