/*
 * Sets the top bar's price text and animates the change with the bar's price transition, ignoring
 * the dropship flag; identical text triggers no transition.
 */
package app.visualization.ar

import android.view.ViewGroup
import androidx.transition.TransitionManager

class PriceUpdateAction(
    val holder: VisualizationTopBar,
    val newPrice: String,
) : (Boolean) -> Unit {
    override fun invoke(dropship: Boolean) {
        with(holder) {
            val priceTextView = price
            if (priceTextView.text != newPrice) {
                // The transition has to start before the text changes so it can capture the old
                // state.
                TransitionManager.beginDelayedTransition(
                    price.parent as ViewGroup,
                    priceTransition
                )
                price.text = newPrice
            }
        }
    }
}
