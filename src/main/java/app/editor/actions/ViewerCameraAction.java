/*
 * Command that records a camera smoothing level on the engine. In viewer render mode it also
 * pushes the level straight to the orbit manipulator's animator. Undo does nothing.
 */
package app.editor.actions;

import app.animation.tween.CameraController;
import command.Command;
import app.quadenix.room.layout.ViewerEngine;
import app.ui.render.RenderController;

public class ViewerCameraAction extends Command {

	public CameraController.SmoothingLevel cameraPose;

	public ViewerCameraAction(ViewerEngine viewer) {
		super(viewer);
	}

	@Override
	public void apply() {
		// Stored in every mode, while the animator itself changes only in viewer mode.
		engine.cameraState = cameraPose;

		//apply immediately if the current mode is RENDER_MODE_VIEWER
		if(engine.renderModeHolder.mode == RenderController.RenderMode.RENDER_MODE_VIEWER){
			engine.sceneHolder.orbitManipulator.animator.smoothing = cameraPose;
		}

	}

	@Override
	public void undo() {
	}
}
