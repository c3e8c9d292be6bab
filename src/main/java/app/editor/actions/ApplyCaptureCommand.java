/*
 * Restores a stored view capture into every contextual listener of the engine, but only while the
 * current render mode has a background capture. In any other mode apply throws, and undo does
 * nothing.
 */
package app.editor.actions;

import app.capture.ViewCapture;
import app.quadenix.room.layout.ViewerEngine;
import app.report.Listener;
import command.Command;

public class ApplyCaptureCommand extends Command {
  
  /**
   * Must be set before apply; each listener's restore receives this same object.
   */
  public ViewCapture capture;
  
  public ApplyCaptureCommand( ViewerEngine engine ) {
    super( engine );
  }
  
  @Override
  public void apply() {
    final ViewCapture capture = this.capture;
    final ViewerEngine editor = engine;
    boolean found = false;
    
    if ( editor.renderModeHolder.mode.hasBackgroundCapture() ) {
      
      for ( final Listener object : editor.contextualObjects ) {
        object.restore( capture );
      }
      
      found = true;
    }
    
    if ( !found )
      throw new RuntimeException( "Not in Freeze mode" );
    
  }
  
  @Override
  public void undo() {
  }

}
