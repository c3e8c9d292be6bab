/*
 * Loads an image file into a cube map in two steps. loadAsync, off the GL thread, reads the file
 * into the pixmap field. loadSync, on the GL thread, builds the cube map from it. The field
 * carries the pixels from one step to the next, so loadAsync must run before loadSync for the same
 * file.
 */
package app.render.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;

import app.render.light.CubemapAsset;
import app.render.loader.base.BaseLoader;
import app.render.model.option.RenderOption;

/**
 * Loads the environment models are lit with (the .env files): an image whose pixels are read in
 * the background and made on the GL thread into a cube map, the same image on each of its faces,
 * that the renderers draw each frame in.
 */
@SuppressWarnings("rawtypes")
public class EnvironmentLoader extends AsynchronousAssetLoader<CubemapAsset, BaseLoader.Parameters<CubemapAsset>> {
    /** The pixels read for the environment being loaded, until it is made. */
    private Pixmap pixmap;

    public EnvironmentLoader(final FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final BaseLoader.Parameters<CubemapAsset> parameter) {
        // Nothing needs to be loaded first.
        return null;
    }

    @Override
    public void loadAsync(final AssetManager manager, final String fileName, final FileHandle file, final BaseLoader.Parameters<CubemapAsset> parameter) {
        pixmap = new Pixmap(file);
    }

    @Override
    public CubemapAsset loadSync(final AssetManager manager, final String fileName, final FileHandle file, final BaseLoader.Parameters<CubemapAsset> parameter) {
        // The same pixmap is used for all six faces.
        final Cubemap cubemap = new Cubemap(pixmap, pixmap, pixmap, pixmap, pixmap, pixmap);
        pixmap.dispose();
        // Cleared so the next load does not start with the previous pixels.
        pixmap = null;
        // The asset handed back is a RenderOption made from the cube map.
        return new RenderOption(cubemap);
    }
}
