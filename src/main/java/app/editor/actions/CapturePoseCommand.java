package app.editor.actions;

import app.capture.ViewCapture;
import app.quadenix.room.layout.ViewerEngine;
import app.report.Listener;
import command.Command;

public class CapturePoseCommand extends Command {
  
  public CapturePoseCommand( ViewerEngine engine ) {
    super( engine );
    name = "CmdCapturePose";
    recordable = false;
  }
  
  /**
   * Fills a fresh capture from every contextual object and keeps it as the editor's result, which
   * GetEditorResultCommand hands out. Throws when contextual visibility is inactive.
   */
  @Override
  public void apply() {
    final ViewerEngine editor = engine;
    boolean found = false;
    
    if ( editor.contextualVisibility.isActive() ) {
      final ViewCapture capture = new ViewCapture();
      for ( final Listener object : editor.contextualObjects )
        object.capture( capture );
      editor.sceneSettings.result.capture = capture;
      found = true;
    }
    
    if ( !found )
      throw new RuntimeException( "Not in AR Following mode" );
    
  }
  
  
  @Override
  public void undo() {
    
  }
  
}
