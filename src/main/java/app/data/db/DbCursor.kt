/*
 * Defines an abstract row cursor whose subclasses supply hasNextRow, advance and getColumnCount.
 * The current row lives in rowValues, and every getter casts the value at an index to the
 * requested type. The OrZero and OrEmpty variants replace null with a default, while the OrNull
 * variants return it as is. A value of another type makes the cast throw ClassCastException.
 */
package app.data.db

import java.io.Closeable
import java.io.File
import java.math.BigDecimal

/**
 * Iteration over rows with methods to map the values to an objet.
 */
abstract class DbCursor : Closeable {

    /**
     * compareTo ignores scale, so any zero such as 0.00 becomes null; 1.50 is returned unchanged.
     */
    fun getDecimalOrNull(i: Int): BigDecimal? {
        return (rowValues[i] as BigDecimal?)
            ?.takeIf { it.compareTo(BigDecimal.ZERO) != 0 }
    }

    fun getDecimal(i: Int) = rowValues[i] as BigDecimal?

    fun getDecimalOrZero(i: Int) = rowValues[i] as BigDecimal? ?: BigDecimal.ZERO

    /**
     * A null cell reads as false.
     */
    fun getBoolean(i: Int): Boolean = rowValues[i] as Boolean? ?: false

    fun getDoubleOrNull(i: Int): Double? = rowValues[i] as Double?

    fun getFile(i: Int): File? = rowValues[i] as File?

    fun getFloatOrNull(i: Int): Float? = rowValues[i] as Float?

    fun getFloatOrNullIfZero(i: Int): Float? {
        // Both null and 0f give null.
        return (rowValues[i] as Float?).takeIf { it != 0f }
    }

    fun getFloatOrZero(i: Int): Float = rowValues[i] as Float? ?: 0f

    fun getIntegerOrNull(i: Int): Int? = rowValues[i] as Int?

    fun getIntOrZero(i: Int): Int = rowValues[i] as Int? ?: 0

    /**
     * Zero and null both fall back to the default, for example 0 with default 7 gives 7.
     */
    fun getLongOrDefault(i: Int, default: Long): Long =
        getLongOrZero(i).takeIf { it != 0L } ?: default

    /**
     * advance runs only when another row exists; at the end it returns false without calling
     * advance.
     */
    fun moveToNext(): Boolean {
        if (hasNextRow()) {
            advance()
            return true
        }
        return false
    }

    fun getLongOrNull(i: Int): Long? = rowValues[i] as Long?

    fun getLongOrZero(i: Int): Long = rowValues[i] as Long? ?: 0L

    fun getStringOrEmpty(i: Int): String = rowValues[i] as String? ?: ""

    fun getString(i: Int): String? = rowValues[i] as String?

    abstract fun hasNextRow(): Boolean

    abstract fun getColumnCount(): Int

    abstract fun advance()

    // values types defined by query results.
    val rowValues: Array<Any?> by lazy { arrayOfNulls<Any>(getColumnCount()) }
}
