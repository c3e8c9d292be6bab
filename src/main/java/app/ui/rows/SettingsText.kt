/*
 * A settings row that shows a fixed label and value; two such rows are equal when Row's own check
 * passes and both strings match.
 */
package app.ui.rows

import app.base.shared.util.hash.combineHash

/** A read-only setting: a [label] and its [value] (the app's version, the account's login...). */
open class SettingsText(id: Int, val label: String, val value: String) : Row(RowType.TEXT_VALUE, id) {
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SettingsText) false
    else if (label != other.label) false
    else value == other.value

    /**
     * Combines Row's hash with the label and then the value, the fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash label
        result = result combineHash value
        return result
    }
}
