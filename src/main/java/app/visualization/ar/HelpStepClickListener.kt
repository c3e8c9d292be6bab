/*
 * A click listener that closes the help step it was built with on its fragment; the clicked view
 * is not used.
 */
package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.util.StepByStepHelp
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

class HelpStepClickListener(
    val fragment: VisualizationMainFragment,
    val helpStep: StepByStepHelp.Step,
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.closeStepHelp(helpStep)
    }
}
