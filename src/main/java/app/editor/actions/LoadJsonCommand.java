/*
 * Turns Model3D descriptions with string-based content into scene objects for ModelSceneLoader. A
 * placed object becomes a Furniture2, or a DimensionGroup for groups, and an accessory becomes an
 * ItemNode, or a DimensionFactory product for groups; each gets a ProductObj body around a
 * ModelAsset. The asset content comes from the static FileLoaders table, which picks a reader by
 * the path's extension. Metadata strings are parsed as JSON into EntityData or MaterialInfo.
 */
package app.editor.actions;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.engine.data.EntityData;
import app.quadenix.engine.base.material.MaterialInfo;
import app.asset.source.GltfSource;
import app.model.source.JsonModelSource;
import app.asset.source.RawSource;
import app.flooring.poi.Furniture2;
import app.flooring.poi.Furniture2.FurnitureType;
import app.flooring.poi.ItemNode;
import app.flooring.poi.ProductObj;
import app.quadenix.room.layout.ViewerEngine;
import app.render.attribute.AssetDescriptor2;
import app.render.attribute.ModelAsset;
import app.render.filter.FilterParams;
import app.render.shader.Renderer;
import app.scene.dimension.DimensionFactory;
import app.scene.dimension.DimensionGroup;
import app.scene.model.ModelParameters;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.regex.Matcher;

public final class LoadJsonCommand extends ModelSceneLoader< String > {
  
  public LoadJsonCommand(
      final ViewerEngine engine
  ) {
    super( engine );
    name = "CmdLoadJson";
  }
  
  /**
   * Create an accessory.
   * 
   * @param json desc of the model obj
   * @return a new Accessory.
   */
  @Override
  public ItemNode createAccessory( final Model3D< String > json, final Furniture2 parent ) {
    
    // On Windows the separator is a backslash, which quoteReplacement doubles so the regex matches
    // one literal backslash; for example a\b.glb becomes a/b.glb. Elsewhere "/" replaces itself.
    final String path = json.path.replaceAll( Matcher.quoteReplacement( File.separator ), "/" );
    
    final ItemNode item;
    if ( json.isGroup ) {
      // FurnitureType.valueOf throws IllegalArgumentException when furnitureType names no
      // constant, and NullPointerException when it is null.
      item = DimensionFactory.create( parent, json.id, json.name, json.label, FurnitureType.valueOf( json.furnitureType ) );
    } else {
      item = new ItemNode( parent, json.id, json.name, json.label, FurnitureType.valueOf( json.furnitureType ) );      
    }
    
    
    // The reader is chosen from the normalized path's extension, so the path must end in an
    // extension registered in FileLoaders.
    final ModelAsset< Renderer > asset = new ModelAsset<>( path, json.source, loaders.loadContent( path, json ), Renderer.class, false );
    item.setBody( new ProductObj( item, asset ) );
    
    return item;
  }
  
  /**
   * Create an object to be placed directly in room.
   * 
   * @param json desc of the model obj
   * @return a new Furniture2.
   */
  @Override
  public Furniture2 createPlacedObject( final Model3D< String > json ) {
    
    final String path = json.path.replaceAll( Matcher.quoteReplacement( File.separator ), "/" );
    final ModelAsset< Renderer > asset = new ModelAsset<>( path, json.source, loaders.loadContent( path, json ), Renderer.class, false );
    
    final Furniture2 objet;
    if ( json.isGroup ) {
      objet = new DimensionGroup( null, json.id, json.label, FurnitureType.valueOf( json.furnitureType ), new ModelParameters( json ) );
    } else {
      objet = new Furniture2( null, json.id, json.label, FurnitureType.valueOf( json.furnitureType ), new ModelParameters( json ) );
    }
    
    objet.setBody( new ProductObj( objet, asset ) );
    
    return objet;
  }
  
  @Override
  public EntityData createSerialConfig( final Model3D< String > json ) {
    // Null metadata gives null. Otherwise the same metadata string is parsed here as EntityData
    // and in createMaterialInfo as MaterialInfo.
    if ( json.metadata != null )
      return getJson().fromJson( EntityData.class, json.metadata );
    
    return null;
  }
  
  @Override
  public MaterialInfo createMaterialInfo( final Model3D< String > json ) {
    if ( json.metadata != null )
      return getJson().fromJson( MaterialInfo.class, json.metadata );
    
    return null;
  }
  
  @Override
  public AssetDescriptor2 createTextureInfo( final Model3D< String > json ) {
    // Unlike the create methods, a null path is allowed here and yields null. The raw json.data
    // becomes the content, with no extension lookup.
    final String path = json.path != null ?
        json.path.replaceAll( Matcher.quoteReplacement( File.separator ),
                              "/" ) :
        json.path;
    return path != null ?
        new ModelAsset<>( path, json.source, json.data, FilterParams.class, false ) :
        null;
  }
  
  public static final FileLoaders loaders = new FileLoaders();
  
  /**
   * Reads the content of a model source according to its file extension.
   */
  public static final class FileLoaders {
    
    public FileLoaders(

    ) {
      // Text formats return the description's own content. The others cast json.source to a
      // specific source type, which throws ClassCastException on any other source.
      loaders.put( ".g3dj", Model3D::getContent );
      loaders.put( ".gltf", Model3D::getContent );
      loaders.put( ".obj", Model3D::getContent );
      loaders.put( ".glb", FileLoaders::loadBuffer );
      loaders.put( ".3dx", FileLoaders::readMeshData );
      loaders.put( ".bm3", FileLoaders::readPointCloudData );
      loaders.put( ".i3db", FileLoaders::readStreamData );
    }
    
    public Object loadContent( final String filename, final Model3D< String > json ) {
      // The extension keeps its dot and case: room/chair.glb gives .glb, but .GLB finds no reader,
      // so reader is null and load throws NullPointerException. A name without a dot makes
      // substring(-1) throw.
      final String extension = filename.substring( filename.lastIndexOf('.') );
      final Loader< ? > reader = loaders.get( extension );
      return reader.load( json );
    }
    
    @FunctionalInterface
    public interface Loader< FileContent > {
      
      FileContent load( Model3D< String > json );
    }
    
    
    public final HashMap< String, Loader< ? > > loaders = new HashMap<>();
    
    public static Object loadBuffer( final Model3D< String > json ) {
      final GltfSource source = (GltfSource)json.source;
      // Wraps the source bytes in little-endian order, the byte order binary glTF uses.
      return ByteBuffer.wrap( source.bytes ).order( ByteOrder.LITTLE_ENDIAN );
    }
    
    public static Object readMeshData( final Model3D< String > json ) {
      return ((JsonModelSource)json.source).model;
    }
    
    public static Object readPointCloudData( final Model3D< String > json ) {
      return ((JsonModelSource)json.source).model;
    }
    
    public static Object readStreamData( final Model3D< String > json ) {
      ((RawSource)json.source).stream.reset();
      return ((RawSource)json.source).stream;
    }
  }
}
