/*
 * True when ToolbarButtons.isMenuEnabled passes for the given menu and context, and the
 * direct-send-in-more flag equals expected. A disabled menu fails for both values of expected.
 */
package app.configurator.buttons

import android.content.Context
import android.content.res.Resources
import com.talrerel.quadenix.android.optimumvariance.R

class DirectSendInMoreCheck(
    private val menu: ToolbarButtons,
	private val context: Context,
	private val expected: Boolean
) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean =
        ToolbarButtons.isMenuEnabled(menu, context) && (ToolbarButtons.contentLazy.getBoolean(
            resources,
            R.bool.configurator_menu_direct_send_in_more
        ) == expected)
}
