/*
 * Wraps a map of loosely typed values behind typed getters that read numbers as BigDecimal and
 * text as given. With convert set, init rewrites the map's values in place so numbers and booleans
 * become BigDecimal, which the numeric getters expect. In that case the map must be mutable at
 * runtime.
 */
package app.database.query

import java.io.Serializable
import java.math.BigDecimal

class TypedValues(
    val values: Map<String, Any>,
    convert: Boolean
) : Serializable {
    init {
        if (convert) {
            convertValue(values)
        }
    }

    fun getDecimal(key: String): BigDecimal? {
        return values[key]
            ?.let {
                if (it is CharSequence) {
                    // Text is parsed through Double, so "0.1" becomes the exact binary value
                    // 0.1000000000000000055…, and unparseable text gives null; any other
                    // non-BigDecimal value throws ClassCastException.
                    it.toString().toDoubleOrNull()?.let { number ->
                        BigDecimal(number.toDouble())
                    }
                } else it as BigDecimal?
            }
    }

    // Boolean

    fun getBoolean(key: String) = getBooleanOrDefault(key, false)
    /**
     * The decimal is truncated to Int first, so 0.7 reads as false and 1.5 as true.
     */
    fun getBooleanOrDefault(key: String, default: Boolean) =
        getDecimal(key)?.toInt()?.let { it != 0 } ?: default

    // Double

    fun getDouble(key: String) = getDecimal(key)?.toDouble()
    fun getDoubleOrZero(key: String) = getDoubleOrDefault(key, 0.0)
    fun getDoubleOrDefault(key: String, default: Double) =
        getDecimal(key)?.toDouble() ?: default

    // Float

    fun getFloat(key: String) = getDecimal(key)?.toFloat()

    // Integer

    fun getLong(key: String) = getDecimal(key)?.toLong()
    fun getLongOrZero(key: String) = getDecimal(key)?.toLong() ?: 0L

    // Map

    fun <T> getMap(key: String): Map<String, T> = values[key] as Map<String, T>? ?: mutableMapOf()
    fun <T> getMapList(key: String): List<Map<String, T>> =
        values[key] as List<Map<String, T>>? ?: emptyList()

    // List

    fun getDecimalList(key: String): List<BigDecimal> =
        values[key] as List<BigDecimal>? ?: emptyList()

    // String

    fun getString(key: String) = values[key]?.takeIf { it is String } as String? ?: values[key]?.toString()
    fun getStringList(key: String): List<String> = values[key] as List<String>? ?: emptyList()
    fun getStringOrEmpty(key: String) = getStringOrDefault(key, "")
    /**
     * Blank strings such as "  " count as absent and give null.
     */
    fun getStringOrNull(key: String) = getString(key)?.takeIf(String::isNotBlank)
    fun getStringOrDefault(key: String, default: String) =
        getString(key)?.takeIf(String::isNotBlank) ?: default

    // Miscellaneous

    fun containsKey(key: String) = values.containsKey(key)

    // Helpers

    // Turns numbers and booleans into BigDecimal, going through lists and (in place) through maps
    fun convertValue(toConvert: Any?): Any? {
        // The top-level map takes the Map branch, so its entries are replaced in place. Nested
        // lists are rebuilt as new lists and stored back into their entry. Any type not matched
        // here throws.
        return when (toConvert) {
            null, is CharSequence -> toConvert
            is Number -> BigDecimal(toConvert.toDouble())
            is Boolean -> BigDecimal(if (toConvert) 1 else 0)
            is List<*> -> toConvert.map { convertValue(it) }
            is Map<*, *> -> (toConvert as MutableMap<Any?, Any?>).apply {
                for (entry in entries) {
                    entry.setValue(convertValue(entry.value))
                }
            }
            else -> throw IllegalArgumentException("Unknown toConvert type : ${toConvert::class.java.simpleName}")
        }
    }
}
