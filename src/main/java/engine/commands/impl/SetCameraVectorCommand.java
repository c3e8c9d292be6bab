/*
 * Copies a camera offset into the framing's camera position and reframes the scene's bounding box
 * from there.
 */
package engine.commands.impl;

import app.animation.tween.CameraFraming;
import app.quadenix.room.layout.ViewerEngine;
import com.badlogic.gdx.math.Vector3;
import command.Command;

/**
 * Sets where the framed camera stands from its target (the camera offset the app is set up with)
 * and frames the scene again from there.
 */
public class SetCameraVectorCommand extends Command {

  /**
   * The offset of the camera from its target; when it is null, or there is no framing, the camera
   * stays as it is.
   */
  public Vector3 vector;

  public SetCameraVectorCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetCameraVector";
  }

  @Override
  public void apply() {
    final CameraFraming framing = engine.objectLoader;
    if (framing == null || vector == null) {
      return;
    }
    // Copied, so later changes to the caller's vector do not move the camera.
    framing.cameraPosition.set(vector);
    framing.frameBoundingBox(framing.getSceneBoundingBox());
  }
}
