package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.render.ServiceLocator;
import app.util.ResourceHelper;
import command.Command;

/** Command to change the contrast. */
public class SetContrastCommand extends Command {

  /** Contrast to use afterwards. */
  public float contrast;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public SetContrastCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetContrast";
  }

  @Override
  public void apply() {
    // Stored on the shared service instance; undo does nothing.
    ServiceLocator.get().contrast = contrast;
  }

  @Override
  public String toString() {
    // Prints as the base description followed by the contrast inside brackets.
    return ResourceHelper.appendFloat(
      new StringBuilder(50).append(super.toString()).append(" ["),
      contrast,
      " ]"
    );
  }

  @Override
  public void undo() {
  }
}
