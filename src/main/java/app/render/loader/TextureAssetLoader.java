/*
 * Loads image files into GL textures in two steps. loadAsync decodes the file into a Pixmap on the
 * asset manager's loading thread and keeps it in a field. loadSync then runs on the GL thread: it
 * uploads the Pixmap into a Texture, frees the Pixmap and wraps the texture in an AtlasProvider.
 * The field links the two calls for one asset, so they must run in that order.
 */
package app.render.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import app.render.attribute.AssetDescriptor2;
import app.render.loader.support.TextureParameter;
import app.render.model.texture.AtlasProvider;
import app.render.texture.LoadedTexture;

/**
 * Loads the textures models depend on: the pixels are read in the background, the GL texture is
 * made on the GL thread. Textures a model depends on come with a {@link TextureParameter}; the
 * engine's own images come with none. A reflection map gets mipmaps, as it is sampled at every roughness.
 */
@SuppressWarnings("rawtypes")
public class TextureAssetLoader extends AsynchronousAssetLoader<LoadedTexture, AssetLoaderParameters<LoadedTexture>> {
    /** The pixels read for the texture being loaded, until it is made. */
    private Pixmap pixmap;

    public TextureAssetLoader(final FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final AssetLoaderParameters<LoadedTexture> parameter) {
        // Images need nothing else loaded first.
        return null;
    }

    @Override
    public void loadAsync(final AssetManager manager, final String fileName, final FileHandle file, final AssetLoaderParameters<LoadedTexture> parameter) {
        pixmap = new Pixmap(file);
    }

    @Override
    public LoadedTexture loadSync(final AssetManager manager, final String fileName, final FileHandle file, final AssetLoaderParameters<LoadedTexture> parameter) {
        // Mipmaps are turned on only by a TextureParameter whose params ask for reflection. A null
        // or any other parameter, as the engine's own images have, gives a plain texture.
        final boolean mipmaps = parameter instanceof TextureParameter && ((TextureParameter) parameter).params.reflection;
        final Texture texture = new Texture(pixmap, mipmaps);
        // Once made, the texture holds the pixels on the GPU. The decoded image is therefore freed
        // at once, and the field is cleared for the next load.
        pixmap.dispose();
        pixmap = null;
        if (mipmaps) {
            // Trilinear minification blends between mip levels. Magnification has no mip levels to
            // use, so it stays Linear.
            texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        }
        return new AtlasProvider(AssetDescriptor2.of(fileName, false), texture);
    }
}
