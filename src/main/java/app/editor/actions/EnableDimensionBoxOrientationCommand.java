package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Command to enable or disable dimension box orientation. */
public class EnableDimensionBoxOrientationCommand extends Command {

  /**
   * {@link EnableDimensionBoxOrientationCommand} enable/disable state. If true, will be enabled.
   */
  public boolean enabled;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public EnableDimensionBoxOrientationCommand(final ViewerEngine run) {
    super(run);
    name = "CmdEnableDimensionBoxOrientation";
  }

  @Override
  public void apply() {
    // Only sets the orientation flag on the dimension view; undo leaves it unchanged.
    engine.sceneContext.placement.dimensionView.orientationEnabled = enabled;
  }

  @Override
  public void undo() {
  }
}
