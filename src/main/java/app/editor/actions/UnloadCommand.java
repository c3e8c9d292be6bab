/*
 * Removes a furniture object, or one of its accessories, from the scene by id. With no accessory
 * type, the whole object goes to the engine's onObjectRemoved, optionally after the spatial index
 * is emptied and rebuilt outward from that object. With a type, the accessory at anchorId is
 * detached, reported through notifyCropChanged and then removed. Unknown ids and missing
 * accessories throw.
 */
package app.editor.actions;

import com.badlogic.gdx.Gdx;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import collision.obb.SpatialIndex;
import engine.collections.InnerArray;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.quadenix.room.layout.RoomController;
import app.quadenix.room.layout.ViewerEngine;
import app.ui.picking.error.AccessoryException;
import app.ui.picking.grid.Grid;
import app.ui.picking.grid.GridCell;
import command.Command;
import lombok.SneakyThrows;

public class UnloadCommand extends Command {
  
  public long furnitureId, anchorId;
  public String accessoryType;
  public boolean removeAll;
  
  public UnloadCommand(
      final ViewerEngine editor
  ) {
    super( editor );
    name = "CmdUnload";
    recordable = false;
  }
  
  /**
   * SneakyThrows lets the checked exceptions below leave apply even though its signature declares
   * none.
   */
  @Override
  @SneakyThrows
  public void apply() {
    
    final ViewerEngine editor = engine;
    final long furnitureId = this.furnitureId;
    final Furniture2 furniture = editor.sceneContext.findObjectById( furnitureId );
    
    if ( furniture == null )
      throw new UnreferencedObjectException( "Furniture ID " + furnitureId + " does not exist" );
    
    // Null and empty accessory types are treated alike and unload the whole object.
    if ( accessoryType == null || accessoryType.isEmpty() ) {
      /*
       * Reset the spatial index around the object.
       */
      if ( removeAll ) {
        final RoomController controller = editor.sceneContext;
        final SpatialIndex index = controller.spatialIndex;
        final InnerArray< Furniture2 > placement = controller.roomObjects;
        final InnerArray< Furniture2 > source = new InnerArray<>( furniture );
        final Grid grid = index.grid;
        
        /*
         * Flush out all cells.
         */
        for ( final GridCell cell : grid.cells ) {
          // Each cell's owner, bounds and hit are cleared before the list is emptied, so any cell
          // still referenced elsewhere no longer points at old data.
          cell.owner = null;
          cell.bounds = null;
          cell.hit = null;
        }
        
        grid.cells.clear();
        grid.head = null;
        // The index restarts with a one-element array holding only this furniture as the grid
        // head, centered on its position. rebuild then works from that source against all room
        // objects.
        index.grid.head = source;
        index.center.set( furniture.getCenteredPos() );
        index.rebuild( index.grid, source, placement );
      }
      
      /*
       * Removes the object itself.
       */
      editor.onObjectRemoved( furniture );
    } else if ( accessoryType != null ) {
      
      /*
       * Remove accessory identified by its anchorId.
       */
      final ItemNode accessory = furniture.detachAccessory( accessoryType, anchorId );
      
      if ( accessory == null ) {
        Gdx.app.error( "Accessory unload error", "No accessory available to be removed from this anchor" );
        throw new AccessoryException( null, furniture, "No accessory to remove from this anchor" );
      }
      
      
      // Listeners are notified with false after the accessory is detached from the furniture and
      // before its own remove runs.
      editor.notifyCropChanged( furniture,((ItemNode) accessory ), false );
      accessory.remove();
    }
    
  }
  
  @Override
  public void undo() {

  }
  
}
