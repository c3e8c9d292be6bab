/*
 * Resolves model data that has already been parsed. resolve casts the content to ModelData and
 * passes it to build, which RawResolver reuses after parsing its own ModelData. Textures come from
 * the asset manager rather than from disk, so they must already be loaded there under their file
 * names as LoadedTexture assets.
 */
package app.asset.resolver;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;

import app.asset.source.LoadSource;
import app.model.data.ModelData;
import app.render.attribute.Attribute2;
import app.render.loader.content.ContentReader;
import app.render.model.scene.MeshBoundsCache;
import app.render.model.texture.AtlasProvider;
import app.render.shader.Renderer;
import app.render.texture.LoadedTexture;

/**
 * Builds a loaded model from a parsed {@link ModelData}; its textures are the ones the loader
 * listed as dependencies, taken from the manager by file name.
 */
public class ModelResolver extends ContentResolver<Renderer> {

    public ModelResolver(final ContentReader reader) {
        super(reader);
    }

    @Override
    public Renderer resolve(final Object content, final LoadSource source, final Attribute2 attribute, final AssetManager manager) {
        return build((ModelData) content, attribute, manager);
    }

    /** The model, its textures read from the manager. */
    protected MeshBoundsCache build(final ModelData data, final Attribute2 attribute, final AssetManager manager) {
        final TextureProvider textures = new TextureProvider() {
            @Override
            public Texture load(final String fileName) {
                // Each file name the reader asks for is looked up as a LoadedTexture and cast to
                // AtlasProvider to take its texture; a name that is not loaded in the manager
                // makes get throw.
                return ((AtlasProvider) manager.get(fileName, LoadedTexture.class)).texture;
            }
        };
        return new MeshBoundsCache(reader.read(data, textures), attribute);
    }
}
