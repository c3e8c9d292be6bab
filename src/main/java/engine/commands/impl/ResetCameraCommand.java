/*
 * Rebuilds the framing of the scene through the engine's CameraFraming and moves the perspective
 * camera onto it without animation.
 */
package engine.commands.impl;

import com.badlogic.gdx.graphics.PerspectiveCamera;

import app.animation.tween.CameraFraming;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Puts the camera back on the framing of the whole scene: the scene box is recomputed from the
 * furniture, framed, and the camera placed on the framing at once.
 */
public class ResetCameraCommand extends Command {

  public ResetCameraCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdResetCamera";
    recordable = false;
  }

  @Override
  public void apply() {
    // Command's enabled flag starts false, so nothing happens unless the caller sets it.
    if (!enabled) return;
    final CameraFraming framing = engine.objectLoader;
    // An invalid box makes the framing take the scene's furniture bounds again.
    framing.boundingBox.reset();
    framing.frameBoundingBox(framing.getSceneBoundingBox());
    final PerspectiveCamera camera = engine.sceneHolder.camera;
    camera.position.set(framing.cameraPosition);
    camera.up.set(framing.up);
    camera.lookAt(framing.target);
    // up is set before lookAt because libGDX's lookAt squares the up vector against the new
    // direction; update then recomputes the view and projection matrices from the new values.
    camera.update();
  }
}
