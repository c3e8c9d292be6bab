/*
 * Replaces the framing's default camera settings with the given ones and reframes the scene's
 * bounding box, so the new distance, pitch, zoom and focus apply at once.
 */
package engine.commands.impl;

import app.animation.tween.CameraController;
import app.animation.tween.CameraFraming;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Sets the camera settings the scene is framed with (distance, pitch, zoom, focus) and frames the
 * scene again with them.
 */
public class SetCameraPoseCommand extends Command {

  /**
   * Stored by reference as the framing's default, so later changes to this object also reach the
   * framing; null makes apply do nothing.
   */
  public CameraController.CameraSettings camera;

  public SetCameraPoseCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetCameraPose";
  }

  @Override
  public void apply() {
    final CameraFraming framing = engine.objectLoader;
    // Without camera framing (no scene yet) the settings are dropped.
    if (framing == null || camera == null) {
      return;
    }
    framing.defaultTarget = camera;
    framing.frameBoundingBox(framing.getSceneBoundingBox());
  }
}
