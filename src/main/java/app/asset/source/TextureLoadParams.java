package app.asset.source;

/**
 * How a texture is loaded: a reflection map is sampled with mipmaps, so it is loaded with them;
 * a texture of a model loaded in the background has its pixels read in the background too.
 */
public class TextureLoadParams {
    /** Whether the texture is the environment reflection map. */
    public boolean reflection;
    /** Whether the texture is loaded with its model in the background. */
    public boolean async;
}
