/*
 * Holds the parametric values a catalog screen collects, in two enum-keyed maps. The steps
 * ParametricCursor walks read and write them through several equivalent accessors. Every setter
 * removes the key on null, so an absent key is the only way a value is missing. isComplete,
 * selectDimensions and selectKeys therefore judge by presence alone.
 */
package app.search.panel.catalog

import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import java.io.Serializable
import java.math.BigDecimal

/**
 * The parametric side of a catalog screen: the niche dimensions and item counts entered before a
 * parametric furniture is configured.
 */
interface CatalogControllerParametric {
    val data: ParametricData

    /** The values entered so far, kept by enum key so that they survive in a saved bundle. */
    class ParametricData : Serializable {
        enum class BigDecimals { DEPTH, HEIGHT, WIDTH }

        enum class Integers { ITEM_COUNT, ITEM_WIDTH }

        /**
         * No entry ever maps to null, since each setter removes the key instead; HashMap, the enum
         * keys and BigDecimal are all serializable, which this Serializable class relies on.
         */
        val bigDecimals: HashMap<BigDecimals, BigDecimal> = HashMap()
        val integers: HashMap<Integers, Int> = HashMap()

        /** Whether the values were entered after a furniture was picked (not before browsing). */
        var isPostFurnitureData: Boolean = false

        /**
         * While null, isComplete is false whatever values are present.
         */
        var parametricType: ParametricType? = null

        fun getDimension(key: BigDecimals): BigDecimal? = bigDecimals[key]

        fun getInteger(key: Integers): Int? = integers[key]

        /**
         * Whether every value the type needs is there: the three dimensions and the item count,
         * plus the item width for the optissime type.
         */
        fun isComplete(): Boolean {
            // For example, a type other than OPTIMUM_OPTISSIME with DEPTH, HEIGHT, WIDTH and
            // ITEM_COUNT set is complete; OPTIMUM_OPTISSIME with the same values is not complete
            // until ITEM_WIDTH is set.
            val type = parametricType ?: return false
            // Only presence is checked, so a zero or negative dimension still counts.
            if (!bigDecimals.keys.containsAll(BigDecimals.values().asList())) return false
            if (!integers.containsKey(Integers.ITEM_COUNT)) return false
            return type != ParametricType.OPTIMUM_OPTISSIME || integers.containsKey(Integers.ITEM_WIDTH)
        }

        // For CatalogParametricDimensionsFragment.
        /** Sets the dimension [key] to [value]; null removes it, so the data is incomplete again. */
        fun setDimension(key: BigDecimals, value: BigDecimal?) {
            // setDimension and put have the same effect for dimensions; setKeyValue, putValue and
            // put have the same effect for counts.
            if (value == null) bigDecimals.remove(key) else bigDecimals[key] = value
        }

        // For CatalogParametricDimensionsFragment.
        /** Sets the count [key] to [value]; null removes it, so the data is incomplete again. */
        fun setKeyValue(key: Integers, value: Int?) {
            if (value == null) integers.remove(key) else integers[key] = value
        }

        // For the parametric fragments (CatalogParametricBaseFragment and its steps), which read
        // and write the values by key.
        operator fun get(key: BigDecimals): BigDecimal? = bigDecimals[key]

        /**
         * get(Integers), getValue and getInteger are the same lookup.
         */
        operator fun get(key: Integers): Int? = integers[key]

        fun getValue(key: Integers): Int? = integers[key]

        fun putValue(key: Integers, value: Int?) = put(key, value)

        /** Sets the value of [key]; null removes it (the step asks for it again). */
        fun put(key: BigDecimals, value: BigDecimal?) {
            if (value == null) bigDecimals.remove(key) else bigDecimals[key] = value
        }

        /** Sets the value of [key]; null removes it (the step asks for it again). */
        fun put(key: Integers, value: Int?) {
            if (value == null) integers.remove(key) else integers[key] = value
        }

        /** Those of [keys] that have no value yet: what a step still has to ask for. */
        fun selectDimensions(vararg keys: BigDecimals): Set<BigDecimals> = keys.filterTo(HashSet()) { it !in bigDecimals }

        /** Those of [keys] that have no value yet: what a step still has to ask for. */
        fun selectKeys(vararg keys: Integers): Set<Integers> = keys.filterTo(HashSet()) { it !in integers }
    }

    // For CatalogParametricDimensionsFragment.
    /** Opens the step that follows the dimensions entered for [item]: its item count. */
    fun load(item: CatalogItem)
}
