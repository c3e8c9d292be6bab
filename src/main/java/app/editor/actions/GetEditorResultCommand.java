package app.editor.actions;

import app.capture.ViewCapture;
import app.editor.result.ResultHolder;
import app.quadenix.room.layout.ViewerEngine;
import app.subject.BaseSubject;
import command.Command;

/**
 * Emits a copy of the editor's last capture to the waiting subject.
 */
public class GetEditorResultCommand extends Command {
    
  public GetEditorResultCommand(
      final ViewerEngine editor
  ) {
    super( editor );
    name = "CmdUpEditorGetResult";
  }
  
  /**
   * Does nothing when no subject is waiting or no capture exists. The subject receives a new
   * capture built from the stored one, not the stored instance.
   */
  @Override
  public void apply() {
    
    // is anyone waiting for a result?
    final ResultHolder result = engine.sceneSettings.result;
    final BaseSubject subject = result.subject;
    if ( subject != null ) {
      // is there a capture to deliver?
      final ViewCapture view = result.capture;
      if ( view != null ) {
        subject.emit( new ViewCapture( view ) );
      }
    }
    
  }
  
  @Override
  public void undo() {
    
  }
  
}
