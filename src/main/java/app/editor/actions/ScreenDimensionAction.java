/*
 * Command that stores three rectangles on the engine's POI controller when applied. It copies the
 * view rectangle into the live bounds unless the controller is in POI_FOCUS state, and shifts any
 * existing overlay. Undo does nothing.
 */
package app.editor.actions;

import command.Command;
import app.poi.controller.PoiController;
import app.quadenix.room.layout.ViewerEngine;
import com.badlogic.gdx.math.Rectangle;

public class ScreenDimensionAction extends Command {

	public Rectangle screenRect;
	public Rectangle worldRect;
	public Rectangle viewRect;

	public ScreenDimensionAction(ViewerEngine viewer) {
		super(viewer);

		name = "Screen Dimension";
	}

	@Override
	public void apply() {
		engine.poiController.focusedBounds = screenRect;
		engine.poiController.hiddenBounds = worldRect;

		engine.poiController.defaultBounds = viewRect;

		// In POI_FOCUS the live bounds are left alone, so only the stored rectangles change.
		if (engine.poiController.poiState != PoiController.PoiState.POI_FOCUS) {
			engine.poiController.bounds.set(viewRect);
		}

		if (engine.objectLoader.overlay != null) {
			// The overlay is placed 20 units past the view rectangle's y, and is re-measured only
			// while it is visible.
			engine.objectLoader.overlay.userOffsetY = viewRect.y + 20;
			if(engine.objectLoader.overlay.getVisibility()) {
				engine.objectLoader.overlay.updateDimensions(null);
			}
		}
	}

	@Override
	public void undo() {
	}
}
