/*
 * Stores the enabled field in the engine's arModeActive flag. Nothing else is changed and undo
 * does nothing, so reverting needs another command with the opposite value.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Enables or disables multi-selection.
 */
public class MultiSelectionCommand extends Command {
  
  public boolean enabled;
  
  public MultiSelectionCommand(
      final ViewerEngine engine
  ) {
    super( engine );
    name = "Command MultiSelection";
  }
  
  @Override
  public void apply() {
    final ViewerEngine editor = engine;
    final boolean enabled = this.enabled;
    
    editor.arModeActive = enabled;
  }
  
  @Override
  public void undo() {

  }
  
}
