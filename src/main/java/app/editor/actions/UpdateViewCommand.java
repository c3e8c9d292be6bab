/*
 * Copies the command's start and end Color2 values into the shared sphere from ServiceLocator.
 * When the sphere's mode is its first enum constant, it also runs the animator's onStart and onEnd
 * back to back.
 */
package app.editor.actions;

import app.geom.vector4.Color2;
import app.render.shapes3d.Sphere3D;
import app.render.ServiceLocator;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Update the startBounds and endBounds for 3D Sphere animation.
 */
public class UpdateViewCommand extends Command {
  
  /**
   * These instances are final, so callers fill them in place before apply instead of replacing
   * them.
   */
  public final Color2 startBounds = new Color2();
  public final Color2 endBounds = new Color2();
  
  public UpdateViewCommand( ViewerEngine engine ) {
    super( engine );
  }
  
  @Override
  public void apply() {
    final Color2 startBounds = this.startBounds;
    final Color2 endBounds = this.endBounds;
    final Sphere3D sphere = ServiceLocator.get().sphere;
    
    sphere.startBounds.copyFrom( startBounds );
    sphere.endBounds.copyFrom( endBounds );
    
    // first animator mode
    if ( sphere.mode.ordinal() == 0 ) {
      sphere.animator.onStart();
      sphere.animator.onEnd();
    }
    
  }
  
  @Override
  public void undo() {
  }

}
