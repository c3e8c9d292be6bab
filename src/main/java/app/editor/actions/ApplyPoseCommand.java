/*
 * Hands the pose field to the engine's object registry, which applies that view state; set pose
 * before apply, and undo leaves the applied state in place.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.ui.picking.AbstractView.ViewState;
import command.Command;

/**
 * Applies the given pose.
 */
public class ApplyPoseCommand extends Command {
  
  public ViewState pose;
  
  public ApplyPoseCommand( ViewerEngine engine ) {
    super( engine );
    name = ApplyPoseCommand.class.getName();
  }
  
  @Override
  public void apply() {
    final ViewState pose = this.pose;
    
    engine.objectRegistry.applyState( pose );
  }
  
  @Override
  public void undo() {

  }
  
}
