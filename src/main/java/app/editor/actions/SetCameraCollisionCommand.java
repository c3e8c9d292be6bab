package app.editor.actions;

import app.animation.tween.CameraFraming;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Commands to enable/disable the camera collision system.
 */
public class SetCameraCollisionCommand extends Command {

  /**
   * {@link SetCameraCollisionCommand} camera collision state. If true, will be enabled.
   */
  public boolean enabled;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public SetCameraCollisionCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetCameraCollision";
  }

  @Override
  public void apply() {
    final CameraFraming bounds = engine.objectLoader;
    // Without camera framing the collision state is left unchanged.
    if (bounds != null) {
      bounds.framingEnabled = enabled;
    }
  }

  @Override
  public void undo() {
  }

}
