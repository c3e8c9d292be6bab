/*
 * Abstract texture handle that concrete loaders implement; callers read its pixel size and choose
 * its filtering and wrapping, as PoiText does when it sets linear filtering for its icons.
 */
package app.render.texture;

import app.render.Resource;

/**
 * A texture the engine has loaded, whatever holds its pixels: its size and how it is sampled.
 */
public abstract class LoadedTexture implements Resource {

    /** How texels are picked when the texture is drawn smaller or larger than it is. */
    public enum Filter {
        NEAREST,
        LINEAR,
        MIPMAP
    }

    /** What is sampled outside the texture's 0..1 coordinates. */
    public enum Wrap {
        CLAMP,
        REPEAT,
        MIRRORED_REPEAT
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The minification filter comes first, then the magnification filter.
     */
    public abstract void setFilter(Filter minFilter, Filter magFilter);

    public abstract void setWrap(Wrap u, Wrap v);
}
