package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.render.scene.RenderSettings;
import command.Command;

/** Command to set the selection scale. */
public class SelectionScaleCommand extends Command {

  /** {@link SelectionScaleCommand} scale to use afterwards. */
  public float scale;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public SelectionScaleCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSelectionScale";
  }

  @Override
  public void apply() {
    // Writes the shared static line width used by rendering; undo does nothing.
    RenderSettings.lineWidth = scale;
  }

  @Override
  public void undo() {
  }
}
