/*
 * Exposes a boolean resource as a zero-argument function, read from the layout's resources.
 */
package app.ui.button.animation

import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

class BordersFlagProvider(private val layout: TalrerelButtonLayout) : () -> Boolean {
    /**
     * Read again on each call, so the value matching the current configuration is returned.
     */
    override fun invoke() = layout.resources.getBoolean(R.bool.configurator_menu_borders)
}
