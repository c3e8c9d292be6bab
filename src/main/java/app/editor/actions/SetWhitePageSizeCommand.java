/*
 * Copies the size vector into the room controller's existing roomSize vector with set, so later
 * edits to size do not reach the room; undo does nothing.
 */
package app.editor.actions;

import com.badlogic.gdx.math.Vector2;

import app.quadenix.room.layout.ViewerEngine;
import command.Command;

public class SetWhitePageSizeCommand extends Command {
  
  public Vector2 size;
  
  public SetWhitePageSizeCommand( ViewerEngine engine ) {
    super( engine );
    name = "CmdSetWhitePageSize";
  }
  
  @Override
  public void apply() {
    engine.sceneContext.roomSize.set( size );
  }
  
  @Override
  public void undo() {
  }

}
