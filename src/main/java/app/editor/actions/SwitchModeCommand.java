/*
 * Moves the render controller from its current mode to the requested one by notifying every
 * registered listener in three passes: onModeChanged, then onModeUpdated with the update context,
 * then onModeLeft. Only after that is the new mode stored.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.tracking.UpdateListener;
import app.ui.render.RenderController;
import app.ui.render.RenderModeListener;
import command.Command;

/**
 * Switches the render mode and notifies the mode listeners.
 * NOTE: Not recordable.
 */
public class SwitchModeCommand extends Command {
  
  public UpdateListener context;
  
  public RenderController.RenderMode mode;
  
  public SwitchModeCommand( ViewerEngine engine ) {
    super( engine );
    name = "CmdSwitchMode";
    recordable = false;
  }
  
  @Override
  public void apply() {
    
    final ViewerEngine editor = engine;
    final RenderController controller = editor.renderModeHolder;
    final RenderController.RenderMode mode = this.mode;
    final UpdateListener context = this.context;
    
    // Each pass finishes for all listeners before the next begins. All three passes see the old
    // mode as controller.mode, because it is replaced only after them, and a switch to the same
    // mode still notifies.
    for ( final RenderModeListener listener : controller.listeners ) {
      listener.onModeChanged( controller.mode, mode );
    }
    
    for ( final RenderModeListener listener : controller.listeners ) {
      listener.onModeUpdated( controller.mode, mode, context );
    }
    
    for ( final RenderModeListener listener : controller.listeners ) {
      listener.onModeLeft( controller.mode, mode );
    }
    
    controller.mode = mode;
  }
  
  @Override
  public String toString() {
    // mode must be non-null when toString runs, since its name is appended; a mode named X gives
    // the base text followed by " [X ]".
    return new StringBuilder( 100 )
        .append( super.toString() )
        .append( " [" )
        .append( mode.name() )
        .append( " ]" )
        .toString();
  }
  
  @Override
  public void undo() {
    
  }
  
}
