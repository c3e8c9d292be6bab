package app.visualization.ar

import app.analytics2.AppController
import app.configurator.buttons.ToolbarButtons
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * After the toolbar action, drawing buttons are refreshed only while the mask editor is the active
 * mode.
 */
class MaskEditorCallback(private val owner: VisualizationFragment) : ToolbarButtons.Listener {

    override fun onAction() {
        owner.clearTouchIntercept()
        if (AppController.interfaceStore.viewState().mode == Mode3d.MASK_EDITOR) {
            owner.refreshDrawingButtons()
        }
    }
}
