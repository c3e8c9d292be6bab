/*
 * Binds an edit-text row's change listener to its view holder and, when the outer list's pending
 * selected index equals this request id, focuses the field and shows the soft keyboard after 200
 * ms. It assumes the holder's editTextView and the row's changeListener are already set.
 */
package app.cart

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.ui.rows.EditTextRow

class EditTextFocusRunnable(
    val host: SettingsAdapter.SettingsListItem,
    val holder: SettingsAdapter.SettingsViewHolder,
    val editor: EditTextRow,
    val requestId: Int
) : Runnable {
    override fun run() {
        holder.editTextView!!.setEditTextListener(editor.changeListener!!)
        if (host.outer.selectedIndex != null && host.outer.selectedIndex == requestId) {
            // Clearing the selection first means only one run focuses the field, so later rebinds
            // won't reopen the keyboard.
            host.outer.selectedIndex = null
            // Once the view is showing, focus it and open the soft keyboard
            holder.editTextView!!.postDelayed({
                // Skips focusing if the view was hidden or detached during the delay.
                if (holder.editTextView!!.isShown) {
                    holder.editTextView!!.requestFocus()
                    val editTextView = holder.editTextView
                    if (editTextView != null) {
                        val inputMethodManager = editTextView.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.showSoftInput(
                            editTextView,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                }
            }, 200)
        }
    }
}
