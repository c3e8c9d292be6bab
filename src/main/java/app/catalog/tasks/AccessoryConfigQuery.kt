/*
 * Classifies one assembly's accessory setup from the first row that selectByAssemblyId returns for
 * furnitureId; use closes the cursor afterwards.
 */
package app.catalog.tasks

import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig

class AccessoryConfigQuery(
    private val owner: AssemblyThemeData,
    private val furnitureId: Long,
) : () -> AccessoryConfig {
    override fun invoke() = owner.dataLayer().selectByAssemblyId(furnitureId).use { cursor ->
        val hasRow = cursor.moveToNext()

        val overflowing = if (hasRow) {
            cursor.getLongOrZero(0) > 1L
        } else false

        val basePriceFound = if (hasRow) {
            cursor.getDoubleOrNull(1) != null
        } else false

        // A column-0 value above 1 wins even when a price exists, and with no row both flags stay
        // false, which gives ZERO_OR_ONE_THEME.
        when {
            overflowing -> AccessoryConfig.MULTIPLE_THEME
            basePriceFound -> AccessoryConfig.ONE_THEME_WITH_PRICE
            else -> AccessoryConfig.ZERO_OR_ONE_THEME
        }
    }
}
