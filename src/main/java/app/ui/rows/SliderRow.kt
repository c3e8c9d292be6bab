/*
 * Describes a slider row whose value is read from valueGetter at construction and on refresh.
 * Moving the seek bar turns its integer progress into a rounded double, hands it to changeListener
 * together with the row, and then re-reads the getter. The inner Listener forwards the same seek
 * bar callbacks and adds previous and next arrow callbacks that go through
 * SteppedValueClickListener.
 */
package app.ui.rows

import android.content.Context
import android.widget.SeekBar
import item.popup.PopupArrows
import unnamed.SteppedValueClickListener
import java.math.BigDecimal
import java.math.RoundingMode

class SliderRow(context: Context,
                id: Int,
                val label: String,
                @JvmField var offset: Double,
                @JvmField var step: Double,
                @JvmField var scale: Double,
                @JvmField var decimals: Int,
                val valueGetter: (Context) -> Double,
                @JvmField val changeListener: (SliderRow, Double) -> Unit) : Row(RowType.SLIDER, id) {
    @JvmField var value: Double = valueGetter.invoke(context)

    override fun refresh(context: Context) {
        this.value = valueGetter.invoke(context)
    }

    /**
     * offset, step, scale and decimals are left out of equality; seekBarListener is an object made
     * per row, so it matches only itself.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SliderRow) false
    else if (label != other.label) false
    else if (valueGetter !== other.valueGetter) false
    else if (seekBarListener != other.seekBarListener) false
    else true

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + valueGetter.hashCode()
        result = 31 * result + seekBarListener.hashCode()
        return result
    }

    val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        // Maps progress as offset + progress * scale, then rounds HALF_UP: offset 0.5, scale 0.25
        // and progress 3 give 1.25, which becomes 1.3 with decimals 1.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress is mapped linearly onto the value range, then rounded to the configured decimals
            changeListener(this@SliderRow, BigDecimal(offset + progress * scale).setScale(decimals, RoundingMode.HALF_UP).toDouble())
            // Re-reads the stored value so that value follows the getter rather than the raw
            // progress.
            this@SliderRow.value = valueGetter.invoke(seekBar.context)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    // For SettingsAdapter: the bar's listener, which the row's previous and next arrows also
    // call, each stepping the value by one scale within [offset, step].
    val listener = Listener()

    /**
     * Delegation to seekBarListener works because that property is declared, and so initialized,
     * above listener; moving listener higher would hand the delegation an uninitialized field.
     */
    inner class Listener : SeekBar.OnSeekBarChangeListener by seekBarListener, PopupArrows.ArrowsListener {
        // Each arrow builds a fresh SteppedValueClickListener for this row, passing 0 for previous
        // and 1 for next, and calls onClick with no view.
        override fun onPrevious() = SteppedValueClickListener(0, this@SliderRow).onClick(null)

        override fun onNext() = SteppedValueClickListener(1, this@SliderRow).onClick(null)
    }
}
