package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.util.ResourceHelper;
import command.Command;

/** Explode command. */
public class ExplodeCommand extends Command {

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public ExplodeCommand(final ViewerEngine run) {
    super(run);
    name = "CmdExplode";
  }

  /**
   * Execute does nothing; the command only carries a name and a printable form.
   */
  @Override
  public void apply() {
  }

  @Override
  public String toString() {
    // Adds an empty field list after the base description.
    return ResourceHelper.appendTwo(new StringBuilder(100), super.toString(), " []");
  }

  @Override
  public void undo() {
  }
}
