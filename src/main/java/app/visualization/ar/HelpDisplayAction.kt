/*
 * Opens the help that matches the tutorial state and then refreshes the fragment's toolbox; the
 * passed argument is ignored.
 */
package app.visualization.ar

import app.analytics2.AppController
import app.configurator.model.ArStateController
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class HelpDisplayAction(private val fragment: VisualizationMainFragment) : (VisualizationFragment) -> Unit {
    override fun invoke(p: VisualizationFragment) {
        val controller = fragment
        // Only once the first tutorial load has finished does the configurator screen help open;
        // every other state opens the step-by-step help instead.
        if (AppController.getInterfaceStore().getProjectStoreState().tutorialState === ArStateController.TutorialState.FIRST_LOAD_FINISHED) {
            fragment.onHelpRequested("CONFIGURATOR_SCREEN_ID")
        } else {
            controller.onHelpRequested("MainVisualizationFragmentStepByStepHelp")
        }
        fragment.refreshToolbox()
    }
}
