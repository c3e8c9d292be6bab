package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Command to enable or disable furniture adjustments. */
public class EnableFurnitureAdjustmentCommand extends Command {

  /**
   * {@link EnableFurnitureAdjustmentCommand} enable/disable state. If true, will be enabled.
   */
  public boolean enabled;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public EnableFurnitureAdjustmentCommand(final ViewerEngine run) {
    super(run);
    name = "CmdEnableFurnitureAdjustement";
  }

  @Override
  public void apply() {
    // This is a static flag, so it affects every engine instance, not just this command's engine.
    ViewerEngine.furnitureAdjustmentEnabled = enabled;
  }

  @Override
  public void undo() {
    // Undo sets the opposite of enabled, not the value held before execute.
    ViewerEngine.furnitureAdjustmentEnabled = !enabled;
  }
}
