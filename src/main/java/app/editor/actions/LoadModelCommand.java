/*
 * Supplies ModelSceneLoader with File-based factories. Each factory turns an absolute path into
 * forward-slash form before use. Models flagged as dimensions become dimension variants of
 * accessory nodes or placed objects. Each node or object gets a ProductObj body built from a
 * loaded model asset. The data file is parsed as JSON either as entity config or as material info,
 * and a texture descriptor is created from the model file.
 */
package app.editor.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.engine.data.EntityData;
import app.flooring.poi.Furniture2;
import app.flooring.poi.Furniture2.FurnitureType;
import app.flooring.poi.ItemNode;
import app.flooring.poi.ProductObj;
import app.quadenix.room.layout.ViewerEngine;
import app.render.attribute.AssetDescriptor2;
import app.render.attribute.ModelAsset;
import app.quadenix.engine.base.material.MaterialInfo;
import app.scene.dimension.DimensionFactory;
import app.scene.dimension.DimensionGroup;
import app.scene.model.ModelParameters;

import java.io.File;
import java.util.regex.Matcher;

/**
 * Loads a model from files as a command.
 */
public class LoadModelCommand extends ModelSceneLoader<File> {

  /**
   * Creates a {@link LoadModelCommand}.
   *
   * @param run Will run this command.
   */
  public LoadModelCommand(final ViewerEngine run) {
    super(run);
    name = "CmdLoad";
  }

  @Override
  public ItemNode createAccessory(final Model3D<File> model, final Furniture2 root) {
    // Replaces the platform separator with "/", so C:\m\a.obj becomes C:/m/a.obj; on Unix the path
    // is unchanged.
    final String path =
      model.modelFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    final ItemNode accessory;
    if (model.dimension) {
      // FurnitureType.valueOf throws IllegalArgumentException when the model's type string matches
      // no constant.
      accessory = DimensionFactory.create(root, model.parent, model.name, model.label, FurnitureType.valueOf(model.furnitureType));
    } else {
      accessory = new ItemNode(root, model.parent, model.name, model.label, FurnitureType.valueOf(model.furnitureType));
    }
    final ModelAsset modelDescriptor = ModelAsset.load(path, model.id, false);
    // The body references the accessory itself, so the node must exist before its body is
    // attached.
    accessory.setBody(new ProductObj(accessory, modelDescriptor));
    return accessory;
  }

  @Override
  public Furniture2 createPlacedObject(final Model3D<File> model) {
    final String path =
      model.modelFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    final ModelAsset modelDescriptor = ModelAsset.load(path, model.id, false);
    final Furniture2 object;
    if (model.dimension) {
      // Placed objects get a null root, unlike accessories, which are attached under the given
      // root.
      object = new DimensionGroup(null, model.parent, model.label, FurnitureType.valueOf(model.furnitureType), new ModelParameters(model));
    } else {
      object = new Furniture2(null, model.parent, model.label, FurnitureType.valueOf(model.furnitureType), new ModelParameters(model));
    }
    object.setBody(new ProductObj(object, modelDescriptor));
    return object;
  }

  @Override
  public EntityData createSerialConfig(final Model3D<File> model) {
    // Returns null when the model has no data file, so callers must handle a missing config.
    if (model.dataFile == null || model.dataFile.getAbsolutePath().isEmpty()) {
      return null;
    }

    final String dataPath =
      model.dataFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    final FileHandle dataHandle = Gdx.files.absolute(dataPath);
    // Parses with the loader's shared JSON instance; parse errors propagate to the caller.
    return getJson().fromJson(EntityData.class, dataHandle);
  }

  @Override
  public MaterialInfo createMaterialInfo(final Model3D<File> model) {
    if (model.dataFile == null || model.dataFile.getAbsolutePath().isEmpty()) {
      return null;
    }

    final String dataPath =
      model.dataFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    final FileHandle dataHandle = Gdx.files.absolute(dataPath);
    // Reads the same data file as createSerialConfig, this time mapped to MaterialInfo.
    return getJson().fromJson(MaterialInfo.class, dataHandle);
  }

  @Override
  public AssetDescriptor2 createTextureInfo(final Model3D<File> model) {
    final String path = model.modelFile == null ? null :
      model.modelFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    // Returns null without a model file; otherwise it uses create instead of load.
    return model.modelFile == null ? null :
      ModelAsset.create(path, model.id, false);
  }
}
