package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Commands to change grid visibility. */
public class SetShowGridCommand extends Command {

  /** {@link SetShowGridCommand} enable/disable state. If true, will be enabled. */
  public boolean enabled;

  /**
   * Inits the {@link SetShowGridCommand}.
   *
   * @param run Will run this command.
   */
  public SetShowGridCommand(final ViewerEngine run) {
    super(run);
  }

  @Override
  public void apply() {
    // Only the grid visibility flag on the camera controller changes.
    engine.poiController.showGrid = enabled;
  }

  @Override
  public void undo() {
  }
}
