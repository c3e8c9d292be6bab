/*
 * Holds the depth, height and width bounds and defaults of a niche, both for the free setup and
 * for the optissime setup, plus door width bounds that are set after construction. The door count
 * helpers turn a niche width into the fewest and the most doors those widths allow, and both are
 * always at least one.
 */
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
            // A zero or negative door size cannot divide the width, so one door is returned
            // instead.
            if (doorSize.signum() <= 0) return 1
            // For example, a width of 250 with doors of 60 gives 4.17, rounded up to 5. A width of
            // zero still gives 1.
            return maxOf(1, width.divide(doorSize, 0, RoundingMode.CEILING).toInt())
        }
    }

    // For CatalogParametricItemCountFragment and CatalogParametricItemCountOptissimeFragment.
    /** Narrowest door of the niche (the catalog's parametric_door_min_width); zero when not set. */
    var doorWidthMin: BigDecimal = BigDecimal.ZERO

    /** Widest door of the niche (the catalog's parametric_door_max_width); zero when not set. */
    var doorWidthMax: BigDecimal = BigDecimal.ZERO

    /** The two door sizes the optissime setup offers: the narrowest and the widest door. */
    val optissimeDoorSizeMin: BigDecimal get() = doorWidthMin
    val optissimeDoorSizeMax: BigDecimal get() = doorWidthMax

    /** Fewest doors that cover [width]: doors as wide as allowed. */
    fun minimumDoorCountFor(width: BigDecimal): Int = optissimeNumberOfDoorsFor(doorWidthMax, width)

    /** Most doors that fit [width]: doors as narrow as allowed, never fewer than the minimum. */
    fun maximumDoorCountFor(width: BigDecimal): Int {
        val minimum = minimumDoorCountFor(width)
        // While the narrowest door is unset, at zero, the maximum falls back to the minimum.
        if (doorWidthMin.signum() <= 0) return minimum
        // Rounding down keeps every door at least as wide as the narrowest. With width 250 and a
        // minimum door of 40, 6.25 becomes 6; with a maximum door of 60 the minimum count is 5, so
        // 6 is kept.
        return maxOf(minimum, width.divide(doorWidthMin, 0, RoundingMode.FLOOR).toInt())
    }
}
