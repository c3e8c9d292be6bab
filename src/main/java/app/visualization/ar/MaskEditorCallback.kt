/*
 * Toolbar listener that clears the fragment's touch intercept on each action. Only while the
 * visualization is in mask editor mode does it also refresh the drawing buttons.
 */
package app.visualization.ar

import app.analytics2.AppController
import app.configurator.buttons.ToolbarButtons
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class MaskEditorCallback(private val owner: VisualizationFragment) : ToolbarButtons.Listener {

    override fun onAction() {
        owner.clearTouchIntercept()
        if (AppController.interfaceStore.visualization().mode3d == Mode3d.MASK_EDITOR) {
            owner.refreshDrawingButtons()
        }
    }
}
