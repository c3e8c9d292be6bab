/*
 * Turns a text input's loss of focus into the same apply callback the panel runs; gaining focus
 * does nothing.
 */
package app.search.panel

import android.view.View

/**
 * In the simple search, leaving a text input runs the search with what was typed, as the apply
 * button does in the advanced one.
 */
internal class FocusLostListener(private val panel: SearchPanel.BaseSearchPanel<*, *>) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) panel.onApplyListener?.invoke()
    }
}
