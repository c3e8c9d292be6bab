/*
 * Builds a MeshBoundsCache from ModelData held in memory. The reused ContentReader turns the data
 * and its texture provider into a model, which is paired with an Attribute2 built from the header
 * id and the Renderer class.
 */
package app.scene.loader;

import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;

import app.model.data.ModelData;
import app.render.attribute.Attribute2;
import app.render.loader.content.ContentReader;
import app.render.model.scene.MeshBoundsCache;
import app.render.shader.Renderer;

/**
 * Turns a model given as data (not read through the asset pools) into a loaded model, its textures
 * handed by the provider. The model is known by its header's id.
 */
public class ModelDataLoader {
    public final ContentReader reader = new ContentReader();

    public MeshBoundsCache load(final ModelData data, final TextureProvider textures) {
        return new MeshBoundsCache(reader.read(data, textures), new Attribute2(data.header.id, Renderer.class, false));
    }
}
