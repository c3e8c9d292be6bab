/*
 * Writes a compound button's checked state into app parameters on every toggle.
 */
package app.ui.button.animation

import android.widget.CompoundButton
import app.secure.prefs.AppParameters

/**
 * Listener used to save the NEVER_DISPLAY_AUTO_HELP_IN_AR parameter.
 */
object AutoHelpCheckListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
        // The button's own context is used for storage, and the checked flag is stored as is.
        AppParameters.setBoolean(buttonView.context, "NEVER_DISPLAY_AUTO_HELP_IN_AR", checked)
    }
}
