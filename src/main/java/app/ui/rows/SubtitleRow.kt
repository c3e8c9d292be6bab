/*
 * Describes a subtitle row; it equals another when type, id and text all match.
 */
package app.ui.rows

class SubtitleRow(id: Int, val text: String) : Row(RowType.SUBTITLE, id) {
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is SubtitleRow) false
    else if (text != other.text) false
    else true

    /**
     * Mixes in text with the 31 multiplier rather than combineHash; equal rows still hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }
}
