/*
 * Describes a decimal input row that caches its value as a BigDecimal read from valueGetter. The
 * value is read at construction, again on refresh, and again after every change that passes
 * through changeListener. changeListener first hands the new number to the caller's listener and
 * then re-reads the getter, so the cached value follows whatever the getter returns after the
 * listener has run. The nested DecimalRange holds the precision, scale and bounds.
 */
package app.ui.rows

import android.content.Context
import app.base.shared.util.hash.combineHash
import app.text.util.CommonUtils.equalsNullable
import java.math.BigDecimal

class DecimalRow(context: Context, id: Int, val label: String?, val valueGetter: (Context) -> Double, listener: (Context, Double) -> Unit, val range: DecimalRange) : Row(RowType.DECIMAL, id) {
    /**
     * The listener runs before the re-read so the getter already sees the change;
     * BigDecimal(Double) keeps the double's exact binary value, so 0.1 becomes
     * 0.1000000000000000055511151231257827...
     */
    val changeListener = { innerContext: Context, newValue: Double ->
        listener.invoke(innerContext, newValue)
        value = BigDecimal(valueGetter.invoke(innerContext))
    }
    var value: BigDecimal = BigDecimal(valueGetter.invoke(context))

    override fun refresh(context: Context) {
        this.value = BigDecimal(valueGetter.invoke(context))
    }

    /**
     * valueGetter and range are compared by reference, so a row built with an equal but separate
     * DecimalRange is not equal; changeListener is a lambda made per row, so it matches only that
     * same object.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is DecimalRow) false
    else if (label != other.label) false
    else if (valueGetter !== other.valueGetter) false
    else if (range !== other.range) false
    else if (changeListener != other.changeListener) false
    else true

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash label
        result = result combineHash valueGetter
        result = result combineHash range
        result = result combineHash changeListener
        return result
    }

    /**
     * Holds the digit limits and bounds for a DecimalRow; BigDecimal equality counts scale, so a
     * maxValue of 1.0 does not equal one of 1.00.
     */
    class DecimalRange(val precision: Int, val scale: Int, val maxValue: BigDecimal, val minValue: BigDecimal) {
        override fun equals(other: Any?): Boolean = if (other !is DecimalRange) false
        else if (!equalsNullable(precision, other.precision)) false
        else if (!equalsNullable(scale, other.scale)) false
        else if (!equalsNullable(maxValue, other.maxValue)) false
        else if (!equalsNullable(minValue, other.minValue)) false
        else true

        override fun hashCode(): Int {
            var result = 0
            result = result combineHash precision
            result = result combineHash scale
            result = result combineHash maxValue
            result = result combineHash minValue
            return result
        }
    }
}
