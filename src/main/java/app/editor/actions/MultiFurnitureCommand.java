/*
 * Passes the enabled field to the engine's setViewerMode; undo calls it with the opposite value
 * rather than restoring the mode held before apply.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

public class MultiFurnitureCommand extends Command {
  
  public boolean enabled;
  
  public MultiFurnitureCommand( ViewerEngine engine ) {
    super( engine );
    name = "CmdMultiFurniture";
  }
  
  @Override
  public void apply() {
    
    final ViewerEngine editor = engine;
    final boolean enabled = this.enabled;
    
    editor.setViewerMode( enabled );
  }
  
  @Override
  public void undo() {
    engine.setViewerMode( !enabled );
  }
  
}
