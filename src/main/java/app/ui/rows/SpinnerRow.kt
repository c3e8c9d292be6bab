/*
 * Describes a spinner row that caches the selected index from valueGetter at construction and on
 * refresh. selectionListener wraps the caller's listener: each selection event is forwarded first
 * and the index is re-read afterwards, so selectedIndex follows the getter once the caller has
 * stored the choice.
 */
package app.ui.rows

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

class SpinnerRow(context: Context, id: Int, val label: String, val valueGetter: (Context) -> Int, val adapter: ArrayAdapter<*>?, listener: AdapterView.OnItemSelectedListener) : Row(RowType.SPINNER, id) {
    var selectedIndex: Int = valueGetter.invoke(context)

    override fun refresh(context: Context) {
        this.selectedIndex = valueGetter.invoke(context)
    }

    /**
     * adapter is left out of equality; selectionListener is made per row, so it matches only the
     * same object.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SpinnerRow) false
    else if (label != other.label) false
    else if (valueGetter !== other.valueGetter) false
    else if (selectionListener != other.selectionListener) false
    else true

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + valueGetter.hashCode()
        result = 31 * result + selectionListener.hashCode()
        return result
    }

    val selectionListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            listener.onItemSelected(parent, view, position, id)
            selectedIndex = valueGetter.invoke(parent.context)
        }

        // The index is re-read even when nothing is selected, which keeps it in step with the
        // getter.
        override fun onNothingSelected(parent: AdapterView<*>) {
            listener.onNothingSelected(parent)
            selectedIndex = valueGetter.invoke(parent.context)
        }
    }
}
