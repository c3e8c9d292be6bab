package app.support

import java.math.BigDecimal

/**
 * Shared BigDecimal zero and one hundred, created once on first access.
 */
object DecimalDefaults {
    val ZERO: BigDecimal = BigDecimal.ZERO
    val ONE_HUNDRED: BigDecimal = BigDecimal(100)
}
