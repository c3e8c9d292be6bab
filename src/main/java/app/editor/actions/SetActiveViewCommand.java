/*
 * Stores the camera quality in the static ViewerEngine.defaultQuality. When the engine has a scene
 * holder with an orbit manipulator, it also sets the quality on that live TrackballController.
 */
package app.editor.actions;

import app.animation.tween.CameraInputController;
import app.animation.tween.TrackballController;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Sets the camera quality.
 */
public class SetActiveViewCommand extends Command {
  
  public TrackballController.Quality camera;
  
  public SetActiveViewCommand( ViewerEngine engine ) {
    super( engine );
  }
  
  @Override
  public void apply() {
    final ViewerEngine e = engine;
    final TrackballController.Quality camera = this.camera;
    
    // The static default is written unconditionally, even when the null checks below skip the live
    // controller.
    ViewerEngine.defaultQuality = camera;
    
    final CameraInputController controller = e.sceneHolder;
    if ( controller != null ) {
      final TrackballController controller2 = controller.orbitManipulator;
      if ( controller2 != null )
        controller2.setQuality( camera );
    }
    
  }
  
  @Override
  public void undo() {

  }
  
}
