/*
 * Writes the enabled field into the room controller's placement.updating flag; undo does nothing,
 * so reverting needs a new command with the opposite value.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Enables or disables the scene placement.
 */
public class SetEnabledCommand extends Command {
  
  public boolean enabled;
  
  public SetEnabledCommand( ViewerEngine engine ) {
    super( engine );
  }
  
  @Override
  public void apply() {
    engine.sceneContext.placement.updating = enabled;
  }
  
  @Override
  public void undo() {

  }
  
}
