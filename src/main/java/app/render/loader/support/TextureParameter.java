/*
 * Wraps the engine's texture load settings in the asset manager's parameter type, so the settings
 * reach the texture loader together with the texture's descriptor.
 */
package app.render.loader.support;

import com.badlogic.gdx.assets.AssetLoaderParameters;

import app.asset.source.TextureLoadParams;
import app.render.texture.LoadedTexture;

/**
 * The asset manager's parameters of a texture a model depends on: how it is to be loaded.
 */
public class TextureParameter extends AssetLoaderParameters<LoadedTexture> {
    public final TextureLoadParams params;

    public TextureParameter(final TextureLoadParams params) {
        this.params = params;
    }
}
