/*
 * Loads a ModelData through ModelDataLoader, which resolves textures from files. It then sets the
 * cull-face attribute of every material in the loaded model to 0, where the mesh builders use 1029
 * for back faces. Finally it attaches the model to the builder under a node named by the data's
 * header id.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.model.api.ShapeBuilder;
import app.render.model.scene.attribute.IntAttribute2;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import app.render.model.scene.MeshBoundsCache;
import app.scene.loader.ModelDataLoader;
import app.model.data.ModelData;
import app.shape.Shape;

import java.util.Iterator;

public class ModelNodeBuilder implements ShapeBuilder {

    public ModelNodeBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        ModelData romSceneModel = (ModelData)shape;
        MeshBoundsCache loadedModel = (new ModelDataLoader()).load(romSceneModel, new TextureProvider.FileTextureProvider());
        Iterator<Material> materialsIterator = loadedModel.model.materials.iterator();
        // The loop visits each material in model.materials; an empty list leaves nothing to
        // change.
        while(materialsIterator.hasNext()) {
            Material material = materialsIterator.next();
            material.set(new IntAttribute2(
                    IntAttribute.CullFace,
                    0
            ));
        }

        // libGDX's node(id, model) adds the loaded model's nodes as children of a new node with
        // this id.
        modelBuilder.node(romSceneModel.header.id, loadedModel.model);
    }
}
