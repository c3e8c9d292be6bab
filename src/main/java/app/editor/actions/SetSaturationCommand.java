package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.render.ServiceLocator;
import command.Command;

/** Command to change the saturation. */
public class SetSaturationCommand extends Command {

  /** Saturation to use afterwards. */
  public float saturation;

  /**
   * Inits a {@link SetSaturationCommand}.
   *
   * @param run Will run this command.
   */
  public SetSaturationCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetSaturation";
  }

  @Override
  public void apply() {
    // Stored on the shared service instance; undo does nothing.
    ServiceLocator.get().saturation = saturation;
  }

  @Override
  public void undo() {
  }

}
