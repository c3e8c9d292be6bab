package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Commands to enable/disable furniture align behind feature. */
public class SetAlignmentBehindCommand extends Command {

  /**
   * {@link SetAlignmentBehindCommand} align behind state. If true, will be enabled.
   */
  public boolean enabled;

  /**
   * Sets the {@link SetAlignmentBehindCommand}.
   *
   * @param run Will run this command.
   */
  public SetAlignmentBehindCommand(final ViewerEngine run) {
    super(run);
    name = "Command Alignment Behind";
  }

  @Override
  public void apply() {
    // Static flag shared by all engines; undo does nothing.
    ViewerEngine.alignBehindEnabled = enabled;
  }

  @Override
  public void undo() {
  }
}
