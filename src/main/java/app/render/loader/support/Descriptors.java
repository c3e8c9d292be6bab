/*
 * Builds the asset-manager descriptors for the textures a model depends on. Both kinds are loaded
 * as LoadedTexture with a TextureParameter, which the texture loader reads for its reflection
 * flag.
 */
package app.render.loader.support;

import com.badlogic.gdx.assets.AssetDescriptor;

import app.asset.source.TextureLoadParams;
import app.model.data.texture.TextureDescriptor;
import app.render.texture.LoadedTexture;

/**
 * The asset descriptors of the textures a model depends on, as its loader lists them.
 */
public final class Descriptors {

    private Descriptors() {
    }

    /** A plain texture file, loaded in the background when its model is. */
    public static AssetDescriptor<LoadedTexture> texture(final String fileName, final boolean async) {
        final TextureLoadParams params = new TextureLoadParams();
        // The caller's flag is carried in the load params; every other setting is left at the
        // fresh params' defaults.
        params.async = async;
        return new AssetDescriptor<>(fileName, LoadedTexture.class, new TextureParameter(params));
    }

    /**
     * The texture a model's material describes. Its texture-coordinate set is applied by the
     * material, not at load, so the file is loaded with the default settings.
     */
    public static AssetDescriptor<LoadedTexture> textureDescriptor(final String fileName, final TextureDescriptor descriptor) {
        return new AssetDescriptor<>(fileName, LoadedTexture.class, new TextureParameter(new TextureLoadParams()));
    }
}
