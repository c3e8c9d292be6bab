/*
 * Turns a config open request into chooser params and then into the chooser's available tabs. The
 * target type's ordinal picks the source: the configurator preload for 0 to 2, the themes preload
 * for 6, and for 3 to 5 no params but a remembered previousTarget. Any other ordinal throws.
 */
package app.ui.chooser

import app.analytics2.AppController
import app.chooser.controller.PartChooser
import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

/**
 * Updates the chooser content for `selection`; without content, selects the in-app target unless `skipTarget`.
 */
class ChooserContentSelector(
    private val chooser: Chooser_Container,
    private val selection: ConfigOpenRequest,
    private val skipTarget: Boolean,
) : (Chooser_Container.ContainerViewHolder) -> Unit {
    override fun invoke(holder: Chooser_Container.ContainerViewHolder) {
        var skip = false
        val configurationState: PartChooser.ChooserParams?
        // Target types are grouped by ordinal.
        when (selection.targetType.ordinal) {
            0, 1, 2,
            -> configurationState = AppController.interfaceStore.configurator().preloadFor(selection)
            // These types store the request as previousTarget and force the update below with null
            // params, which leads to the target branch.
            3, 4, 5,
            -> {
                chooser.previousTarget = selection
                skip = true
                configurationState = null
            }
            6 -> configurationState = AppController.interfaceStore.configurator().themesPreload()
            else -> throw IllegalArgumentException("Unsupported type ${selection.targetType}")
        }

        // A null preload for ordinals 0 to 2 or 6 skips every update and leaves the chooser as it
        // was.
        if (skip || configurationState != null) {
            // Compared before the assignment below; tabs are cleared only when the params differ.
            val changed = chooser.configurationState != configurationState

            if (changed) chooser.tabs.clear()

            chooser.configurationState = configurationState
            // Modes are rebuilt on each pass, so none carry over from earlier params; chooser mode
            // 4, for example, yields both ACCESSORIES and SHADES.
            chooser.availableModes.clear()
            if (configurationState != null) {
                // Content types are grouped by ordinal.
                when (configurationState.chooserMode.ordinal) {
                    0 -> chooser.availableModes.add(PartChooser.ChooserTab.ACCESSORIES)
                    1, 2,
                    -> chooser.availableModes.add(PartChooser.ChooserTab.SHADES)
                    3 -> chooser.availableModes.add(PartChooser.ChooserTab.THEMES)
                    4 -> {
                        chooser.availableModes.add(PartChooser.ChooserTab.ACCESSORIES)
                        chooser.availableModes.add(PartChooser.ChooserTab.SHADES)
                    }
                    else -> throw IllegalArgumentException("Unsupported content type : ${configurationState.chooserMode.name}")
                }
                // Reapplies the selection when the params changed or the presenter is empty; the
                // presenter must be non-null at this point.
                if (changed || chooser.presenter!!.itemCount <= 0) {
                    chooser.chooserControllers[chooser.resolveMode()]?.setSelectedShade(configurationState.selection)
                }
            } else {
                // Reached only for ordinals 3 to 5; with skipTarget or no in-app target, the
                // configuration is cleared instead.
                val newTarget: ConfigurableTarget<*>? = if (skipTarget) null else chooser.getInAppConfigTarget(selection)
                if (newTarget != null) {
                    AppController.interfaceStore.toolbox().selectTarget(newTarget)
                } else {
                    chooser.setConfiguration(null)
                }
            }
        }
    }
}
