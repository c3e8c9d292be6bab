package app.editor.actions;

import app.animation.tween.CameraInputController;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Command to change camera field of view on the fly. */
public class SetFovFactorCommand extends Command {

  /** Factor used to compute field of view. */
  public int fovFactor;

  /**
   * Inits the {@link SetFovFactorCommand}.
   *
   * @param run Will run this command.
   */
  public SetFovFactorCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetFOVFactor";
  }

  @Override
  public void apply() {
    // Sets a static divisor shared by all camera controllers, then recomputes the field of view so
    // the change shows at once.
    CameraInputController.FOV_DIVISOR = fovFactor;
    engine.sceneHolder.updateFieldOfView();
  }

  @Override
  public void undo() {
  }
}
