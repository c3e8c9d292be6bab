/*
 * Describes a SEPARATOR row that carries nothing beyond its type and id.
 */
package app.ui.rows

class SeparatorRow(id: Int) : Row(RowType.SEPARATOR, id)
