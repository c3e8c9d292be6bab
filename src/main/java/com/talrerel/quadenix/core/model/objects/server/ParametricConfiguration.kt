package com.talrerel.quadenix.core.model.objects.server

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Bounds and defaults of a niche's dimensions for the parametric setup of a catalog, with the
 * bounds of the door-count ("optissime") mode.
 */
class ParametricConfiguration(
    val depthDefault: BigDecimal,
    val depthMax: BigDecimal,
    val depthMin: BigDecimal,
    val heightDefault: BigDecimal,
    val heightMax: BigDecimal,
    val heightMin: BigDecimal,
    val widthDefault: BigDecimal,
    val widthMax: BigDecimal,
    val widthMin: BigDecimal,
    val optissimeDepthDefault: BigDecimal,
    val optissimeDepthMax: BigDecimal,
    val optissimeDepthMin: BigDecimal,
    val optissimeHeightDefault: BigDecimal,
    val optissimeHeightMax: BigDecimal,
    val optissimeHeightMin: BigDecimal,
    val optissimeWidthDefault: BigDecimal,
    val optissimeWidthMax: BigDecimal,
    val optissimeWidthMin: BigDecimal,
) : java.io.Serializable {
    companion object {
        /** Doors of [doorSize] needed to cover [width]: the quotient rounded up, at least one. */
        @JvmStatic
        fun optissimeNumberOfDoorsFor(doorSize: BigDecimal, width: BigDecimal): Int {
            if (doorSize.signum() <= 0) return 1
            return maxOf(1, width.divide(doorSize, 0, RoundingMode.CEILING).toInt())
        }
    }
}
