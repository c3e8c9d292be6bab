/*
 * Reads a .g3dj JSON model with libGDX's G3dModelLoader when the asset manager asks for the
 * asset's dependencies, and builds the libGDX Model from that data in the resolver, which
 * BaseLoader calls on the GL thread. The texture files named by the materials are opened by the
 * FileTextureProvider while the model is built; they are never declared as dependencies.
 */
package app.render.loader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.JsonReader;

import app.asset.resolver.ContentResolver;
import app.asset.source.LoadSource;
import app.asset.source.RawSource;
import app.render.loader.base.BaseLoader;
import app.render.model.scene.MeshBoundsCache;
import app.render.shader.Renderer;

/**
 * Loads libGDX's JSON models (.g3dj: the catalog's furniture models, the doors' wheels) with
 * libGDX's own model loader; their textures, if any, are read from the files they name.
 */
public class G3djModelLoader extends BaseLoader<Renderer, LoadSource> {
    public G3djModelLoader(final FileHandleResolver fileHandleResolver, final boolean android) {
        super(fileHandleResolver, Renderer.class, new ContentResolver<Renderer>(null) {
            @Override
            public Renderer resolve(final Object content, final LoadSource source, final app.render.attribute.Attribute2 attribute,
                                    final com.badlogic.gdx.assets.AssetManager manager) {
                // The cast holds because load below is this loader's only producer of content.
                // Building the Model makes GL meshes and opens the textures, which is why it waits
                // for the GL-thread step.
                return new MeshBoundsCache(new Model((ModelData) content, new TextureProvider.FileTextureProvider()), attribute);
            }
        }, new RawSource(""), android);
    }

    @Override
    public Object load(final FileHandle fileHandle, final LoadSource loaderSource) {
        // A new G3dModelLoader and JsonReader are made for each call. The source is not consulted,
        // so every .g3dj asset is read from its file.
        return new G3dModelLoader(new JsonReader()).loadModelData(fileHandle);
    }
}
