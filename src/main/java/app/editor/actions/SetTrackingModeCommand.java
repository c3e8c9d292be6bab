/*
 * Sets the renderer quality on the ServiceLocator instance returned by get(), not on this
 * command's engine. The mode is assigned as given, and undo does nothing.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.render.ServiceLocator;
import command.Command;

/**
 * Sets the rendering quality.
 */
public class SetTrackingModeCommand extends Command {
  
  public ServiceLocator.RendererQuality mode;
  
  public SetTrackingModeCommand(
      final ViewerEngine engine
  ) {
    super( engine );
  }
  
  @Override
  public void apply() {
    final ServiceLocator.RendererQuality mode = this.mode;
    
    ServiceLocator.get().renderQuality = mode;
  }
  
  @Override
  public void undo() {
  }

}
