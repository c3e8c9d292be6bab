/*
 * Describes a row pairing a label with a button; two rows are equal when their base type and id,
 * label, button text and click listener all match.
 */
package app.ui.rows

import android.view.View
import androidx.annotation.ColorRes
import app.base.shared.util.hash.combineHash

class ButtonWithLabelRow(id: Int, val label: String, val buttonText: String, val buttonListener: View.OnClickListener, val enabled: Boolean = true, @ColorRes val colorRes: Int = 0) : Row(RowType.BUTTON_WITH_LABEL, id) {
    /**
     * enabled and colorRes are left out here and in hashCode, so rows that differ only in those
     * count as equal and hash alike.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is ButtonWithLabelRow) false
    else if (label != other.label) false
    else if (buttonText != other.buttonText) false
    else if (buttonListener != other.buttonListener) false
    else true

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash label
        result = result combineHash buttonText
        result = result combineHash buttonListener
        return result
    }
}
