package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import app.support.AppStyleables
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * Editor text for decimal numbers validation.
 *
 * Supports configuration for min and max values.
 */
class DecimalEditText : TalrerelEditText {
    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    /** The minimum value allowed, defaults to -1000000 (minus one million).  */
    private var minValue: BigDecimal = BigDecimal.ZERO

    /** The maximum value allowed, defaults to 1000000 (one million)  */
    private var maxValue: BigDecimal = BigDecimal.ZERO

    private var decimalFormat: DecimalFormat? = null
    private var useDefaultValue = true
    private var listener: ((Context, Double) -> Unit)? = null

    private fun applyAttributes(attrs: AttributeSet?) {
        // These bounds apply when no attributes are given or an attribute is absent.
        minValue = BigDecimal(-1000000)
        maxValue = BigDecimal(1000000)
        var integerDigits = 3
        var decimalDigits = 2
        setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(attrs, AppStyleables.DecimalEditText)
            // Styleable indices: 0 decimal digits, 1 integer digits, 2 max, 3 min.
            integerDigits = a.getInteger(1, 3)
            decimalDigits = a.getInteger(0, 2)
            // Read as float, so large or precise bounds lose precision before BigDecimal.
            minValue = BigDecimal(
                a.getFloat(3, minValue.toFloat())
                    .toDouble()
            )
            maxValue = BigDecimal(
                a.getFloat(2, maxValue.toFloat())
                    .toDouble()
            )
            a.recycle()
        }
        configureFormat(decimalDigits, integerDigits, maxValue = maxValue, minValue = minValue)
    }

    fun setValue(pValue: BigDecimal) {
        var v: BigDecimal = pValue
        // Clamps into the min to max range before formatting.
        if (maxValue.compareTo(pValue) < 0) v = maxValue else if (minValue.compareTo(pValue) > 0) v =
            minValue
        setTextUnfiltered(decimalFormat!!.format(v.toDouble()))
    }

    private fun setTextUnfiltered(value: CharSequence?) {
        val saved = filters
        filters = arrayOf<InputFilter>()
        setText(value)
        filters = saved
    }

    fun setListener(listener: ((Context, Double) -> Unit)?) {
        this.listener = listener
    }

    fun setMaxValue(maxValue: BigDecimal) {
        this.maxValue = maxValue
    }

    fun setMinValue(minValue: BigDecimal) {
        this.minValue = minValue
    }

    fun setUseDefaultValue(useDefaultValue: Boolean) {
        this.useDefaultValue = useDefaultValue
    }

    /**
     * Replaces the bounds and both the display format and the input filter in one call.
     */
    fun configureFormat(
        decimalDigits: Int,
        integerDigits: Int,
        maxValue: BigDecimal,
        minValue: BigDecimal,
    ) {
        this.minValue = minValue
        this.maxValue = maxValue
        // Example: 3 integer and 2 decimal digits give the pattern ###.##.
        val pattern = StringBuilder(6)
        var i = 0
        while (i < integerDigits) {
            pattern.append('#')
            i++
        }
        // No separator when there are no decimals, so the pattern stays integer only.
        if (decimalDigits > 0) {
            pattern.append(".")
        }
        i = 0
        while (i < decimalDigits) {
            pattern.append('#')
            i++
        }
        decimalFormat = DecimalFormat(
            pattern.toString()
        )
        val symbols = decimalFormat!!.decimalFormatSymbols
        // Forces a dot regardless of locale, matching what the input filter accepts.
        symbols.decimalSeparator = '.'
        decimalFormat!!.decimalFormatSymbols = symbols
        filters = arrayOf<InputFilter>(
            DecimalInputFilter(integerDigits, decimalDigits)
        )
    }

    override fun onFocusChanged(hasFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!hasFocus) {
            // Values are committed only when focus leaves; the listener hears nothing if the
            // result is null.
            val value: BigDecimal? = commitValue(!useDefaultValue)
            if (value != null && listener != null) {
                listener!!(context, value.toDouble())
            }
        }
        // Called after committing so the superclass sees the final text.
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect)
    }

    fun commitValue(ignoreWhenEmpty: Boolean): BigDecimal? {
        // When empty input is ignored and the text is empty (or null), there is no value
        val rawValue: BigDecimal? = if (ignoreWhenEmpty && text.isNullOrEmpty()) {
            null
        } else {
            try {
                val min = minValue.toDouble()
                val max = maxValue.toDouble()
                val commitedValue =
                    Math.max(min, Math.min(max, text.toString().toDouble()))
                BigDecimal(commitedValue)
            } catch (e: NumberFormatException) {
                // Unparsable text, including empty text when defaults are used, falls back to
                // minValue.
                minValue
            }
        }
        val formattedValue: String? = rawValue?.let { decimalFormat!!.format(it) }
        // Null text clears the field when empty input was ignored.
        setTextUnfiltered(formattedValue)
        return rawValue
    }

    /**
     *
     * Parses the `input + source(from start to end)` String as a decimal number.
     * The whole thing will be rejected if the contents do not conform to the required pattern.
     *
     */
    class DecimalInputFilter(integerDigits: Int, decimalDigits: Int) : InputFilter {

        val pattern: Pattern
        var lastFilteredText: String? = null

        init {
            // Allow the CharSequence only if pass the following RegEx.
            val decimalPattern =
                "[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + decimalDigits + "})?)||(\\.)?"
            pattern = Pattern.compile(decimalPattern)
        }

        /**
         * @param source CharSequence that is being entered
         * @param start Start Position
         * @param end End Position
         * @param dest Destination of the Input String
         * @param dstart Destination Starting position of source String
         * @param dend Destination Ending position of source String
         */
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int,
        ): CharSequence? {
            // Builds the text the field would hold after this edit, so the whole result is
            // matched.
            val filteredText = StringBuilder(6)
                .append(dest, 0, dstart)
                .append(source, start, end)
                .append(dest, dend, dest.length).toString()
            lastFilteredText = filteredText
            val valid = pattern.matcher(filteredText).matches()
            // Deletions always pass; a non-matching insertion is dropped by returning an empty
            // string.
            return if (valid || source.isEmpty()) {
                null
            } else {
                ""
            }
        }
    }
}
