/*
 * Takes the label from the model's strings and chooses between whole-number and decimal writing by
 * testing the fraction with % 1f.
 */
package com.talrerel.quadenix.core.model.utils.parts

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings

/** Texts describing parts in recaps. */
object PartsText {
    /**
     * The localized "rotated" label followed by the angle in whole degrees when it has no
     * fraction, e.g. 90f gives "rotated 90°" and 22.5f "rotated 22.5°".
     */
    @JvmStatic
    fun shadeRotationAsText(rotatedBy: Float): String {
        // Float.toString would write 90f as "90.0"; the whole-number branch writes "90" instead.
        val degrees = if (rotatedBy % 1f == 0f) rotatedBy.toInt().toString() else rotatedBy.toString()
        return Model.instance().text(Strings.RECAP_ROTATED) + " " + degrees + "\u00b0"
    }
}
