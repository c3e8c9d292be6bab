/*
 * Passes the controller's selected POI back to handlePoiClick, as a repeated click on it, but only
 * when a node is selected and isUiEnabled returns true for a null argument; otherwise apply does
 * nothing.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.poi.controller.PoiController;
import command.Command;

public class POIUnfocusCommand extends Command {
  
  public POIUnfocusCommand(
      final ViewerEngine editor
  ) {
    super( editor );
    name = "CmdPOIUnfocus";
  }
  
  @Override
  public void apply() {
    final ViewerEngine editor = engine;
    
    if ( editor.poiController.hasNodeSelected() && editor.poiController.isUiEnabled( null ) ) {
      final PoiController controller = editor.poiController;
      controller.handlePoiClick( controller.selectedPoi );
    }
    
  }
  
  @Override
  public void undo() {

  }
  
}
