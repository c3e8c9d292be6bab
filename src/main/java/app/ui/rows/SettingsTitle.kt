/*
 * A settings row that holds only a title text; it equals another title row with the same text once
 * Row's own check passes.
 */
package app.ui.rows

import app.base.shared.util.hash.combineHash

/** The title opening a section of the settings list. */
class SettingsTitle(id: Int, val text: String) : Row(RowType.TITLE, id) {
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SettingsTitle) false
    else text == other.text

    override fun hashCode(): Int = super.hashCode() combineHash text
}
