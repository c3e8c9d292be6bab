/*
 * Describes a TALREREL row that carries nothing beyond its type and id.
 */
package app.ui.rows

class BrandingRow(id: Int) : Row(RowType.TALREREL, id)
