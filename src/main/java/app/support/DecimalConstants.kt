/*
 * Shared BigDecimal constants, created once on first access of the object. The suffixed entries
 * hold values equal to their unsuffixed counterparts; ZERO_2 and TEN_2 are the very same library
 * instances as ZERO and TEN.
 */
package app.support

import java.math.BigDecimal

object DecimalConstants {
  val CENT: BigDecimal = BigDecimal(0.01)
  val ONE_HUNDRED: BigDecimal = BigDecimal(100)
  val ZERO: BigDecimal = BigDecimal.ZERO
  val FIVE_HUNDRED: BigDecimal = BigDecimal(500)
  val THOUSANDTH: BigDecimal = BigDecimal(0.001)
  val TEN: BigDecimal = BigDecimal.TEN
  val THOUSANDTH_2: BigDecimal = BigDecimal(0.001)
  val ONE_HUNDRED_2: BigDecimal = BigDecimal(100)
  val ZERO_2: BigDecimal = BigDecimal.ZERO
  val FIVE_HUNDRED_2: BigDecimal = BigDecimal(500)
  val THOUSANDTH_3: BigDecimal = BigDecimal(0.001)
  val TEN_2: BigDecimal = BigDecimal.TEN
}
