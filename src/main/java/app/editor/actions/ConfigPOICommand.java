/*
 * Forwards the furniture id, POI id, enabled flag and POI settings to the engine's selectObject,
 * with the fourth argument fixed to true; undo does nothing.
 */
package app.editor.actions;

import app.quadenix.room.layout.ViewerEngine;
import app.poi.controller.UiSettings;
import command.Command;

/**
 * Configures a POI of a furniture.
 */
public class ConfigPOICommand extends Command {
  
  public long furnitureId, poiId;
  public boolean enabled;
  public UiSettings poiType;
  
  public ConfigPOICommand(
      final ViewerEngine engine
  ) {
    super( engine );
    name = "CmdConfigPOI";
  }
  
  @Override
  public void apply() {
    final ViewerEngine editor = engine;
    final long furnitureId = this.furnitureId;
    final long poiId = this.poiId;
    final boolean enabled = this.enabled;
    final UiSettings poiType = this.poiType;
    
    editor.selectObject( furnitureId, poiId, enabled, true, poiType );
  }
  
  @Override
  public void undo() {

  }

}
