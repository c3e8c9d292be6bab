/*
 * Stores the scale field in the static TrackballController.minHeight, so the value is shared
 * rather than tied to this engine; undo does nothing.
 */
package app.editor.actions;

import app.animation.tween.TrackballController;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

public class SetScaleCommand extends Command {
  
  public float scale;
  
  public SetScaleCommand(
      final ViewerEngine editor ) {
    super( editor );
  }
  
  @Override
  public void apply() {
    final float scale = this.scale;

    TrackballController.minHeight = scale;
  }
  
  @Override
  public void undo() {

  }
  
}
