/*
 * Optionally sets a new page image on the engine's crop configuration, always selects the page by
 * name, and then tells the current capture editor, if one exists, that the page is shown.
 */
package app.editor.actions;

import com.badlogic.gdx.graphics.Pixmap;

import app.engine.scene.view.gdx.editor.CaptureEditors;
import app.quadenix.room.layout.ViewerEngine;
import command.Command;

public class WhitePageLoadCommand extends Command {
  
  public String pageName;
  public Pixmap page;
  
  public WhitePageLoadCommand( ViewerEngine engine ) {
    super( engine );
    name = "CmdWhitePageLoad";
  }
  
  @Override
  public void apply() {
    final Pixmap page = this.page;
    
    // With a null page only the selection changes, and the editor is not notified.
    if ( page != null ) engine.cropConfig.setPage( this.page );
    engine.cropConfig.selectPage( pageName );
    // The page shown, the editor's outline starts at its frame.
    if ( page != null && CaptureEditors.getCurrent() != null ) CaptureEditors.getCurrent().pageShown( page );
  }

  @Override
  public void undo() {

  }

}
