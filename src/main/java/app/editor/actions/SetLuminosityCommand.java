package app.editor.actions;

import app.geom.vector3.Vector32;
import app.quadenix.room.layout.ViewerEngine;
import app.render.ServiceLocator;
import app.util.ResourceHelper;
import command.Command;

/** Command to change the luminosity. */
public class SetLuminosityCommand extends Command {

  /** {@link SetLuminosityCommand} luminosity to use afterwards. */
  public float luminosity;

  /**
   * Setup the base command.
   *
   * @param run Will run this command.
   */
  public SetLuminosityCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetLuminosity";
  }

  @Override
  public void apply() {
    // The same value goes into all three channels, giving a grey level: 0.5 sets (0.5, 0.5, 0.5).
    final float lum = this.luminosity;
    final Vector32 luminosityColor = ServiceLocator.get().luminosity;
    luminosityColor.x = lum;
    luminosityColor.y = lum;
    luminosityColor.z = lum;
  }

  @Override
  public String toString() {
    // Prints the luminosity inside brackets after the base description.
    return ResourceHelper.appendFloat(
      new StringBuilder(50).append(super.toString()).append(" ["),
      luminosity,
      " ]"
    );
  }

  @Override
  public void undo() {
  }
}
