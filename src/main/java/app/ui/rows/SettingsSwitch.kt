/*
 * Ties a switch row to a stored boolean setting. The state it shows is always read back through
 * valueGetter: when the row is built, on refresh, and after each toggle. It is never taken from
 * the switch itself. Equality adds the label, the getter's identity and the listener to Row's own
 * checks.
 */
package app.ui.rows

import android.content.Context
import android.widget.CompoundButton
import app.base.shared.util.hash.combineHash

/**
 * An on/off setting: [checked] is read through [valueGetter], and a toggle hands the new state to
 * the caller's listener, then re-reads what was stored.
 */
class SettingsSwitch(
    context: Context,
    id: Int,
    val label: String,
    val valueGetter: (Context) -> Boolean,
    changeListener: (Context, Boolean) -> Unit
) : Row(RowType.SWITCH, id) {
    /**
     * Read once when the row is built; refresh and the listener overwrite it later.
     */
    var checked: Boolean = valueGetter.invoke(context)

    override fun refresh(context: Context) {
        this.checked = valueGetter.invoke(context)
    }

    /** The switch view's listener (SettingsAdapter sets it once the row is bound). */
    val listener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        changeListener.invoke(button.context, isChecked)
        // Reading the setting again instead of taking isChecked means that if the listener refused
        // or altered the change, the row shows what was actually stored.
        checked = valueGetter.invoke(button.context)
    }

    // The listener is made per instance, so two separately built rows are never equal.
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SettingsSwitch) false
    else if (label != other.label) false
    else if (valueGetter !== other.valueGetter) false
    else listener == other.listener

    /**
     * Folds in the same fields that equals compares, on top of Row's hash, so equal rows hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash label
        result = result combineHash valueGetter
        result = result combineHash listener
        return result
    }
}
