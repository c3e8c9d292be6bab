package app.editor.actions;

import app.geom.vector4.Color2;
import app.quadenix.room.layout.ViewerEngine;
import app.render.scene.RenderSettings;
import command.Command;

/** Command to set the selection color. */
public class SelectionColorCommand extends Command {

  /** {@link SelectionColorCommand} color to use afterwards. */
  public Color2 color;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public SelectionColorCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSelectionColor";
  }

  @Override
  public void apply() {
    // Copies into the shared highlight color; the field is read at run time, so later changes to
    // it before then still apply.
    RenderSettings.highlightColor.copyFrom(color);
  }

  @Override
  public void undo() {
  }
}
