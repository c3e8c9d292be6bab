package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/** Command to clear the line editor's pending points. */
public class LineEditorClearCommand extends Command {

  /**
   * Inits the {@link LineEditorClearCommand}.
   *
   * @param run Will run this command.
   */
  public LineEditorClearCommand(final ViewerEngine run) {
    super(run);
    name = "CmdLineEditorClear";
  }

  @Override
  public void apply() {
    // Empties the pending points only; an image loaded into the editor stays.
    engine.flooringConfig.state.pending.clear();
  }

  @Override
  public void undo() {

  }
}
