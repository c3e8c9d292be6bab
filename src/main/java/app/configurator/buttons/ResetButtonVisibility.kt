package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Shows the reset button when it is enabled and its main placement matches [resetIsMain].
 */
class ResetButtonVisibility(private val resetIsMain: Boolean) : (Resources) -> Boolean {
    /**
     * The placement check comes first, so a button placed elsewhere is hidden whether or not it is
     * enabled.
     */
    override fun invoke(resources: Resources) =
        ToolbarButtons.resourceFlags.isEnabled(resources, R.bool.configurator_button_reset_is_main) == resetIsMain &&
            ToolbarButtons.resourceFlags.isEnabled(resources, R.bool.configurator_button_reset)
}
