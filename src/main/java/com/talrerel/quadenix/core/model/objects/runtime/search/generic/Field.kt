/*
 * Stores the typed input of one search field and tests values against it. saveValues first clears
 * everything, then parses raw texts into a single value or a range: numbers for a numeric field,
 * texts otherwise. isValid applies a numeric field to a candidate value, and valuesHashCode lets
 * Search detect changes. Subclasses supply type, which decides how saveValues parses input.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic

import com.talrerel.quadenix.core.model.enums.fields.FieldType
import java.io.Serializable
import java.math.BigDecimal

/**
 * One field of a search form, with the values the user typed in it: a single value ("main") or a
 * minimum and a maximum, as numbers for a [FieldType.NUMERIC] field and as texts otherwise.
 *
 * @param P kind of predefined field; [predefined] is null for a field the catalog defines itself.
 */
abstract class Field<P : Enum<*>>(val predefined: P?) : Serializable {
    /**
     * After saveValues, only the kind matching type is filled, and within that kind either the
     * main value or the min/max pair, never both.
     */
    var numericMainValue: BigDecimal? = null
        private set
    var numericMinValue: BigDecimal? = null
        private set
    var numericMaxValue: BigDecimal? = null
        private set
    var textMainValue: String? = null
        private set
    var textMinValue: String? = null
        private set
    var textMaxValue: String? = null
        private set

    abstract val type: FieldType

    abstract val searchType: com.talrerel.quadenix.core.model.enums.fields.FieldSearchType

    /**
     * True when the user typed a value in the field.
     */
    val isActivated: Boolean
        get() = numericMainValue != null || numericMinValue != null || numericMaxValue != null ||
            textMainValue != null || textMinValue != null || textMaxValue != null

    /**
     * Empties the field.
     */
    fun reset() {
        numericMainValue = null
        numericMinValue = null
        numericMaxValue = null
        textMainValue = null
        textMinValue = null
        textMaxValue = null
    }

    /**
     * Keeps the typed [values]: one for a single value, two for a minimum and a maximum. Blank
     * texts, and numbers that do not parse, count as no value.
     */
    fun saveValues(vararg values: String) {
        // Clearing first means a field that was typed as a range and then as a single value keeps
        // no stale bound.
        reset()
        // A text that is blank after trimming becomes null.
        val cleaned = values.map { it.trim().ifEmpty { null } }
        if (type == FieldType.NUMERIC) {
            // A comma decimal separator is accepted: " 10,5 " becomes 10.5, while "abc" gives
            // null.
            val numbers = cleaned.map { text -> text?.replace(',', '.')?.toBigDecimalOrNull() }
            // Two or more values make a range, and values after the second are ignored. Example:
            // ("10", "") gives a minimum of 10 and no maximum.
            if (numbers.size >= 2) {
                numericMinValue = numbers[0]
                numericMaxValue = numbers[1]
            } else {
                // With no values at all, the main value stays null and the field is not activated.
                numericMainValue = numbers.firstOrNull()
            }
        } else {
            if (cleaned.size >= 2) {
                textMinValue = cleaned[0]
                textMaxValue = cleaned[1]
            } else {
                textMainValue = cleaned.firstOrNull()
            }
        }
    }

    /**
     * True when the number [value] passes this numeric field: equal to its single value, or within
     * its minimum and maximum (each optional). A field that is not numeric lets every value pass.
     */
    fun isValid(value: BigDecimal?): Boolean {
        // An inactive or non-numeric field filters nothing, while an active numeric field rejects
        // a null value.
        if (type != FieldType.NUMERIC || !isActivated) return true
        if (value == null) return false
        // compareTo is used rather than equals, so 3 and 3.00 match. A main value decides on its
        // own, since min and max are null whenever it is set.
        numericMainValue?.let { return value.compareTo(it) == 0 }
        // Both bounds are inclusive: with a minimum of 10 and a maximum of 20, the values 10 and
        // 20 pass and 9 fails.
        numericMinValue?.let { if (value < it) return false }
        numericMaxValue?.let { if (value > it) return false }
        return true
    }

    /**
     * Hash of the typed values, to tell whether they changed.
     */
    fun valuesHashCode(): Int =
        listOf(numericMainValue, numericMinValue, numericMaxValue, textMainValue, textMinValue, textMaxValue).hashCode()
}
