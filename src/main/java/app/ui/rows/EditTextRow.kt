/*
 * Describes a text input row that caches its text from valueGetter at construction, on refresh and
 * after each edit that passes through changeListener; the caller's listener runs first, then the
 * getter is re-read so that text follows what was stored.
 */
package app.ui.rows

import android.content.Context
import app.base.shared.util.hash.combineHash

class EditTextRow(context: Context, id: Int, val label: String?, val enabled: Boolean, val valueGetter: (Context) -> String, listener: (Context, String) -> Unit) : Row(RowType.EDIT_TEXT, id) {
    val changeListener = { innerContext: Context, newValue: String ->
        listener.invoke(innerContext, newValue)
        text = valueGetter.invoke(innerContext)
    }
    var text: String = valueGetter.invoke(context)

    override fun refresh(context: Context) {
        this.text = valueGetter.invoke(context)
    }

    /**
     * enabled takes no part in equality or hashing; valueGetter is compared by reference, and the
     * per-row changeListener lambda matches only itself.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is EditTextRow) false
    else if (label != other.label) false
    else if (valueGetter !== other.valueGetter) false
    else if (changeListener != other.changeListener) false
    else true

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash label
        result = result combineHash valueGetter
        result = result combineHash changeListener
        return result
    }
}
