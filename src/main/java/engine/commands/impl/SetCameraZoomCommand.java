/*
 * Writes the zoom into the framing's default camera settings and reframes the scene's bounding box
 * so it takes effect.
 */
package engine.commands.impl;

import app.animation.tween.CameraFraming;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Sets how far the framed camera stands from the scene, as a factor of the distance that fits the
 * scene, and frames the scene again with it.
 */
public class SetCameraZoomCommand extends Command {

  public float zoom;

  public SetCameraZoomCommand(final ViewerEngine engine) {
    super(engine);
    name = "CmdSetCameraZoom";
  }

  @Override
  public void apply() {
    // Precondition: the engine has a framing with default settings, because apply checks for
    // neither.
    final CameraFraming framing = engine.objectLoader;
    framing.defaultTarget.zoom = zoom;
    framing.frameBoundingBox(framing.getSceneBoundingBox());
  }
}
