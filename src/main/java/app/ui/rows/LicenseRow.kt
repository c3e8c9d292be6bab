/*
 * Describes a row with a title and a licenseRes value; it equals another row only when type, id,
 * title and licenseRes all match, and hashes those same fields.
 */
package app.ui.rows

import app.base.shared.util.hash.combineHash
import app.text.util.CommonUtils.equalsNullable

class LicenseRow(id: Int, val title: String?, val licenseRes: Int) : Row(RowType.LICENSE, id) {
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is LicenseRow) false
    else if (!equalsNullable(title, other.title)) false
    else equalsNullable(licenseRes, other.licenseRes)

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash title
        result = result combineHash licenseRes
        return result
    }
}
