/*
 * Turns a tap on one of two category cards into a request to open the shade chooser for the
 * chooser's configuration. The card index picks which of the chooser's two categories the card
 * stands for. A tap on the already selected category ends there; any other builds a request that
 * targets that one configuration alone.
 */
package unnamed

import android.view.View
import app.analytics2.AppController
import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser

/**
 * A card of the shade category chooser (ToolShadeCategoryChooser): [card] 0 is the chooser's
 * first category, 1 its second. Tapping the category not yet selected opens the shade chooser of
 * the chooser's configuration, where the shades are picked within their categories.
 */
class CategoryClickListener(
    private val card: Int,
    private val chooser: ConfigurationViewCategoryChooser,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The card is checked at click time, so a listener built with any other index is only
        // rejected when it is tapped.
        val category = when (card) {
            0 -> chooser.firstCategory()
            1 -> chooser.secondCategory()
            else -> throw IllegalArgumentException("Unknown category card : $card")
        }
        // The selected category is the one the chooser already shows.
        if (category == chooser.selectedCategory()) return
        val configurationId = chooser.configuration.instanceId()
        AppController.getInterfaceStore().toolbox().openConfigRequest(
            ConfigOpenRequest(
                ConfigOpenRequest.TargetType.TARGET_SHADES_IN_APP_CONFIG,
                configurationId,
                listOf(configurationId),
                false,
            ),
            true,
        )
    }
}
