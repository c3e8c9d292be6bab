/*
 * Holds the niche measurements of a parametric furniture as an immutable value. The constructor is
 * private, so instances come only from the two factories, which set the type and turn the integer
 * door count into a Float. Equality and hashing cover every field, so two descriptions of the same
 * niche match. Example: optimumClassic(60f, 250f, 180f, 3) gives CLASSIC with 3.0 doors and a door
 * width of 0.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import java.io.Serializable

/**
 * Dimensions of the niche a parametric furniture is built for (in centimetres), with its number of
 * doors and, for the optissime kind, the fixed width of each door. The door count is kept as a
 * [Float] because it is printed with the dimensions.
 */
class ParametricInformation private constructor(
    val type: ParametricType,
    val depth: Float,
    val height: Float,
    val width: Float,
    val doorPanelCount: Float,
    val fixedIndividualDoorWidth: Int,
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParametricInformation) return false
        return type == other.type && depth == other.depth && height == other.height && width == other.width &&
            doorPanelCount == other.doorPanelCount && fixedIndividualDoorWidth == other.fixedIndividualDoorWidth
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + depth.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + doorPanelCount.hashCode()
        // fixedIndividualDoorWidth is already an Int, so it is added as it is rather than through
        // hashCode.
        result = 31 * result + fixedIndividualDoorWidth
        return result
    }

    companion object {
        /**
         * Classic niche: the door width follows from the width and the door count, so it is 0 here.
         */
        @JvmStatic
        fun optimumClassic(depth: Float, height: Float, width: Float, doorPanelCount: Int): ParametricInformation =
            ParametricInformation(ParametricType.CLASSIC, depth, height, width, doorPanelCount.toFloat(), 0)

        /**
         * Optissime niche: the door width the caller gives is stored unchanged; for example
         * optimumOptissime(60f, 250f, 240f, 4, 60) keeps 4.0 doors of width 60 each.
         */
        @JvmStatic
        fun optimumOptissime(
            depth: Float,
            height: Float,
            width: Float,
            doorPanelCount: Int,
            fixedIndividualDoorWidth: Int,
        ): ParametricInformation =
            ParametricInformation(ParametricType.OPTISSIME, depth, height, width, doorPanelCount.toFloat(), fixedIndividualDoorWidth)
    }
}
