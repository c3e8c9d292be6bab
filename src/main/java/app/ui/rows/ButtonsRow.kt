/*
 * Describes a row of buttons whose first label and listener come from the constructor, while four
 * further text and listener slots start as null; every one of these fields takes part in equality
 * and hashing.
 */
package app.ui.rows

import android.view.View
import app.base.shared.util.hash.combineHash
import app.text.util.CommonUtils.equalsNullable

class ButtonsRow(id: Int, val button1Label: String, val button1Listener: View.OnClickListener?) : Row(RowType.BUTTONS, id) {
    /**
     * These four slots can only be written from inside this class and stay null unless set there.
     */
    var text1: String? = null
        protected set
    var listener1: View.OnClickListener? = null
        protected set
    var text2: String? = null
        protected set
    var listener2: View.OnClickListener? = null
        protected set

    /**
     * equalsNullable is used for each field because the first listener and all four slots may be
     * null.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
    else if (other !is ButtonsRow) false
    else if (!equalsNullable(button1Label, other.button1Label)) false
    else if (!equalsNullable(button1Listener, other.button1Listener)) false
    else if (!equalsNullable(text1, other.text1)) false
    else if (!equalsNullable(listener1, other.listener1)) false
    else if (!equalsNullable(text2, other.text2)) false
    else if (!equalsNullable(listener2, other.listener2)) false
    else true

    /**
     * Folds the same six fields that equals compares, in the same order, so equal rows hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result combineHash button1Label
        result = result combineHash button1Listener
        result = result combineHash text1
        result = result combineHash listener1
        result = result combineHash text2
        result = result combineHash listener2
        return result
    }
}
