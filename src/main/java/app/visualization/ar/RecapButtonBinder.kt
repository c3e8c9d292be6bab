/*
 * Configures one recap action button in a view holder. The action type chooses which of the
 * holder's two buttons to use, plus its label, click behavior and background style. After the when
 * block, the chosen button is styled, made visible, labeled and given its listener through
 * ClickInvoker. It is then recorded in holder.actionButtons under the action, which
 * RecapButtonsEnabler later reads.
 */
package app.visualization.ar

import android.view.View
import app.showcase.TintableView
import app.support.ButtonLabels
import app.support.DirectSenderStyles
import com.talrerel.quadenix.android.helpers.ThemeHelper
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import com.talrerel.quadenix.android.util.views.TalrerelButton

class RecapButtonBinder(
    private val recap: ToolRecap,
    private val buttonType: ToolRecap.RecapAction
) : (ToolRecap.RecapViewHolder) -> Unit {

    override fun invoke(holder: ToolRecap.RecapViewHolder) {
        val button: TalrerelButton
        val label: String
        val listener: (View) -> Unit
        val shape: TintableView.ButtonStyle

        // Actions share two slots. ADD_TO_CART, OPEN_LINK and DIRECT_SEND_SECONDARY use
        // secondButton, while OPEN_CART and DIRECT_SEND_MAIN use firstButton. Binding two actions
        // to one slot leaves the last one's label and listener on that button.
        when (buttonType) {
            ToolRecap.RecapAction.ADD_TO_CART -> {
                button = holder.secondButton
                label = recap.getString(R.string.add_to_cart)
                listener = RecapActions.addToCart
                shape = TintableView.ButtonStyle.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.OPEN_CART -> {
                button = holder.firstButton
                label = recap.getString(R.string.display_cart)
                // OPEN_CART and OPEN_LINK pass this binder into RecapClickAction, while the other
                // actions use shared listeners from RecapActions.
                listener = RecapClickAction(ToolRecap.RecapAction.OPEN_CART, this)
                shape = TintableView.ButtonStyle.OPAQUE_INVERSE
            }
            ToolRecap.RecapAction.OPEN_LINK -> {
                button = holder.secondButton
                label = recap.getString(R.string.seller_list)
                listener = RecapClickAction(ToolRecap.RecapAction.OPEN_LINK, this)
                shape = TintableView.ButtonStyle.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DIRECT_SEND_MAIN -> {
                button = holder.firstButton
                // Direct send labels come from the mail or link sender. A null sender makes the
                // assertion throw.
                val sender = DirectSenderStyles.getMailSender(holder.context)!!
                label = ButtonLabels.getActionLabel(holder.context, sender, ButtonLabels.ButtonKind.SEND)
                listener = RecapActions.sendMain
                shape = TintableView.ButtonStyle.THEMABLE_NEUTRAL
            }
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY -> {
                button = holder.secondButton
                val sender = DirectSenderStyles.getLinkSender(holder.context)!!
                label = ButtonLabels.getActionLabel(holder.context, sender, ButtonLabels.ButtonKind.SEND)
                listener = RecapActions.sendSecondary
                shape = TintableView.ButtonStyle.THEMABLE_NEUTRAL
            }
        }

        ThemeHelper.applyBackground(button, shape, TintableView.ButtonShape.DEFAULT_SHAPE)
        button.visibility = View.VISIBLE
        button.text = label
        button.setOnClickListener(ClickInvoker(listener))
        holder.actionButtons[buttonType] = button
    }
}
