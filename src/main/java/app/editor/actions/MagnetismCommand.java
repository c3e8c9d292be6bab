/*
 * Writes the enabled field into the static ViewerEngine.magnetismEnabled flag, so it is not tied
 * to this command's engine instance; undo does nothing.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Enables or disables magnetism.
 */
public class MagnetismCommand extends Command {
  
  public boolean enabled;
  
  public MagnetismCommand( ViewerEngine engine ) {
    super( engine );
    name = "Command Magnetism";
  }
  
  @Override
  public void apply() {
    final boolean enabled = this.enabled;
    ViewerEngine.magnetismEnabled = enabled;
  }
  
  @Override
  public void undo() {

  }
  
}
