package app.editor.actions;

import com.badlogic.gdx.graphics.Pixmap;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

/**
 * Loads the given mask into the frozen frame.
 * Fails when not in freeze mode.
 */
public class LoadMaskCommand extends Command {
  
  public Pixmap mask;
  
  public LoadMaskCommand(
      final ViewerEngine editor
  ) {
    super( editor );
    name = "CmdLoadMask";
  }
  
  /**
   * Passes the mask to the frozen frame; a false result means freeze mode is not active and is
   * turned into an exception.
   */
  @Override
  public void apply() {
    final ViewerEngine editor = engine;
    final Pixmap mask = this.mask;
    
    final boolean success = editor.captureFrozenFrame(mask);
    if ( !success )
      throw new RuntimeException( "Not in Freeze mode" );
  }
  
  @Override
  public void undo() {

  }
  
}
