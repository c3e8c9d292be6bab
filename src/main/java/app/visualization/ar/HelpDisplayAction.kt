package app.visualization.ar

import app.analytics2.AppController
import app.configurator.model.ArStateController
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * Shows the general help once the first load has finished, the step-by-step help before that; the
 * toolbox is refreshed in both cases.
 */
class HelpDisplayAction(private val fragment: VisualizationMainFragment) : (VisualizationFragment) -> Unit {
    override fun invoke(p: VisualizationFragment) {
        val controller = fragment.baseController
        if (AppController.getInterfaceStore().getArStateController().tutorialState === ArStateController.TutorialState.FIRST_LOAD_FINISHED) {
            AppController.getInterfaceStore().getHelp().show()
        } else {
            controller.showHelp("MainVisualizationFragmentStepByStepHelp")
        }
        fragment.refreshToolbox()
    }
}
