/*
 * Sets the POI controller's snapToGrid flag to the disabled field; undo writes the inverse of that
 * field, not the value the flag held before apply.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

public class DisablePOIMobilityCommand extends Command {
  
  public boolean disabled;
  
  public DisablePOIMobilityCommand( ViewerEngine engine ) {
    super( engine );
    name = "CmdDisablePOIMobility";
  }
  
  @Override
  public void apply() {
    
    final ViewerEngine editor = engine;
    final boolean disabled = this.disabled;
    
    editor.poiController.snapToGrid = disabled;
  }
  
  @Override
  public void undo() {
    engine.poiController.snapToGrid = !disabled;
  }
  
}
