/*
 * Builds parametric cupboards for ModelSceneLoader from Model3D descriptions whose data and
 * metadata are files. A placed object becomes a ComposedFurniture built from a CupboardConfig. An
 * accessory becomes a CupboardDoor whose DoorConfig starts from the door settings of the cupboard
 * found by the description's parentId. Serial config, material info and texture info are always
 * null here.
 */
package app.editor.actions;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.visualization.parametric.ModelFileRef;
import app.cupboard.ComposedFurniture;
import app.cupboard.CupboardConfig;
import app.cupboard.door.CupboardDoor;
import app.cupboard.door.DoorConfig;
import app.engine.data.EntityData;
import app.quadenix.engine.base.material.MaterialInfo;
import engine.collections.InnerArray;
import app.flooring.poi.Furniture2;
import app.flooring.poi.Furniture2.FurnitureType;
import app.flooring.poi.ItemNode;
import app.quadenix.room.layout.ViewerEngine;
import app.render.attribute.AssetDescriptor2;
import app.ui.picking.errors.AccessoryLoadException;
import app.ui.picking.errors.LoadException;
import app.scene.model.ModelParameters;

import java.io.File;
import java.util.Map;

public class LoadParamCommand extends ModelSceneLoader< File > {
  
  public LoadParamCommand(
      final ViewerEngine engine ) {
    super( engine );
    name = "CmdLoadParam";
  }

  @Override
  public void loadAccessory(
      final Furniture2 parent,
      final ItemNode accessory,
      final boolean reverseHeight,
      final Map< Furniture2, InnerArray< ItemNode > > tmpSnapPointsMap,
      final boolean firstLoad,
      final Model3D.Placement listener
  ) throws LoadException, AccessoryLoadException {
    // Whatever the caller passes, reverseHeight is replaced by false; the other arguments go to
    // the base loader unchanged.
    super.loadAccessory( parent, accessory, false, tmpSnapPointsMap, firstLoad, listener );
  }
  
  /**
   * Creating a {@link CupboardDoor} for the given model param.
   */
  @Override
  public ItemNode createAccessory( final Model3D< File > param, final Furniture2 parent ) {
    
    // The cupboard is looked up by param.parentId, not taken from parent; a null or non-cupboard
    // result throws GdxRuntimeException.
    final Furniture2 furniture = engine.sceneContext.findObjectById( param.parentId );
    if ( !(furniture instanceof ComposedFurniture) )
      throw new GdxRuntimeException( "Not a valid parentInstanceID : should match a Cupboard instance ID" );
    
      
    
    /*
     * Copy the DoorConfig of the parent cupboard.
     */
    final DoorConfig template = ((ComposedFurniture)furniture).door.doorConfig;
    // The new config is filled from the parent cupboard's door template: size, name, inner width,
    // back, side panels and front.
    final DoorConfig config = new DoorConfig();
    config.size.copyFrom( template.size );
    config.name.copyFrom( template.name );
    config.innerWidth = template.innerWidth;
    config.back = new InnerArray<>( template.back );
    config.sidePanels.putAll( template.sidePanels );
    config.front = new InnerArray<>( template.front );
    // Only a ModelFileRef carries panels; they are loaded into the config after the template
    // values are set.
    if ( param instanceof ModelFileRef )
      config.loadPanels( ((ModelFileRef)param).panels );
    
    
    
    // The door is attached to the parent argument cast to ComposedFurniture, so parent must also
    // be a cupboard or the cast throws ClassCastException.
    final CupboardDoor door = new CupboardDoor(
        (ComposedFurniture)parent,
        config, 
        param.data, param.metadata,
        param.id, param.name, param.label,         
        FurnitureType.valueOf( param.furnitureType ) );
    
    return door;
  }
  
  @Override
  public Furniture2 createPlacedObject( final Model3D< File > param ) {

    // Only ModelFileRef carries the dimensions and door and shelf counts, so any other Model3D is
    // rejected.
    if ( !(param instanceof ModelFileRef) )
      throw new GdxRuntimeException( "Not a valid ModelParam instance" );

    
    final ModelFileRef ref = (ModelFileRef)param;
    // data and metadata are cast to File, so a description holding other types throws
    // ClassCastException here.
    final CupboardConfig cup = new CupboardConfig(
        ref.width, ref.height, ref.depth,
        ref.doorCount, ref.shelfCount,
        ref.id,
        (File)ref.data,
        ref.panels,
        (File)ref.metadata );
    
    // The id reaches the furniture only through the CupboardConfig; the label and type come
    // straight from the description.
    final ComposedFurniture furniture = new ComposedFurniture(
        null,
        cup,
        param.label,
        FurnitureType.valueOf( param.furnitureType ),
        new ModelParameters( param ) );
    
    return furniture;
  }

  /**
   * Parametric descriptions carry no serialized entity data or material info, so this method and
   * the next return null.
   */
  @Override
  public EntityData createSerialConfig( final Model3D< File > json ) {
    return null;
  }

  @Override
  public MaterialInfo createMaterialInfo( final Model3D< File > json ) {
    return null;
  }

  // Parametric models bring no shade of their own.
  @Override
  public AssetDescriptor2 createTextureInfo( final Model3D< File > json ) {
    return null;
  }

}
