package app.visualization.ar

import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import render.pbr.shaders.CursorUtils

/**
 * Enables the add-to-cart and both direct send buttons only when at least one configuration is
 * selected. An empty selection map disables them, and the open cart and open link buttons are left
 * unchanged.
 */
class RecapButtonsEnabler(private val recap: ToolRecap) : (ToolRecap.RecapViewHolder) -> Unit {

    override fun invoke(holder: ToolRecap.RecapViewHolder) {
        val enabled = recap.recapController!!.configurationSelection.containsValue(true)
        for (action in CursorUtils.toList(arrayOf(
            ToolRecap.RecapAction.ADD_TO_CART,
            ToolRecap.RecapAction.DIRECT_SEND_MAIN,
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY
        ))) {
            // Actions with no bound button have no map entry and are skipped.
            holder.actionButtons[action]?.setEnabled(enabled)
        }
    }
}
