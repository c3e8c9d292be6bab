package app.ui.rows

import android.content.Context
import android.widget.SeekBar
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * step is stored but unused by the mapping; only offset, scale and decimals turn progress into a
 * value.
 */
class SliderRow(context: Context,
                id: Int,
                val label: String,
                private var offset: Double,
                private var step: Double,
                private var scale: Double,
                private var decimals: Int,
                val valueGetter: (Context) -> Double,
                val changeListener: (SliderRow, Double) -> Unit) : Row(RowType.SLIDER, id) {
    var value: Double = valueGetter.invoke(context)

    override fun refresh(context: Context) {
        this.value = valueGetter.invoke(context)
    }

    /**
     * seekBarListener is built per instance, so distinct rows are never equal even with identical
     * fields.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SliderRow) false
    else if (label != other.label) false
    else if (valueGetter !== other.valueGetter) false
    else if (seekBarListener != other.seekBarListener) false
    else true

    override fun hashCode(): Int {
        var result = super.hashCode()
        // seekBarListener is declared below and initialised after the constructor body, so hashing
        // during construction would meet a null.
        result = 31 * result + label.hashCode()
        result = 31 * result + valueGetter.hashCode()
        result = 31 * result + seekBarListener.hashCode()
        return result
    }

    val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress is mapped linearly onto the value range, then rounded to the configured decimals
            changeListener(this@SliderRow, BigDecimal(offset + progress * scale).setScale(decimals, RoundingMode.HALF_UP).toDouble())
            // The row re-reads the stored value instead of trusting the computed one.
            this@SliderRow.value = valueGetter.invoke(seekBar.context)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
