/*
 * Base class for rows: each has a RowType and an int id, equality and hashing use both, ordering
 * uses the id alone, and refresh lets subclasses re-read their value.
 */
package app.ui.rows

import android.content.Context
import app.base.shared.util.hash.combineHash
import java.io.Serializable

abstract class Row(val type: RowType, val id: Int) : Serializable, Comparable<Row> {
    enum class RowType {
        BUTTONS, BUTTON_WITH_LABEL, DECIMAL, EDIT_TEXT, EMPTY, TALREREL, LICENSE, SEPARATOR, SLIDER, SPINNER, SUBTITLE, SWITCH, TEXT_VALUE, TITLE
    }

    open fun refresh(context: Context) {}

    /**
     * Sorts by id only, so two rows of different types with the same id compare as 0 while equals
     * still tells them apart.
     */
    override fun compareTo(other: Row) = id.compareTo(other.id)

    override fun equals(other: Any?): Boolean {
        return if (other is Row) {
            type == other.type && id == other.id
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result combineHash type
        result = result combineHash id
        return result
    }
}
