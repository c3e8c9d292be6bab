/*
 * Describes a row with no content beyond its type and id.
 */
package app.ui.rows

class EmptyRow(id: Int) : Row(RowType.EMPTY, id)
