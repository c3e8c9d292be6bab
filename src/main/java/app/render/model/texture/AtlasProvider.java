/*
 * Adapts a libGDX texture to the engine's loaded-texture type. Size, filtering and wrapping are
 * forwarded to the texture after the engine's enums are mapped to libGDX's. The descriptor is
 * returned as its material key, and disposing releases the GL texture.
 */
package app.render.model.texture;

import com.badlogic.gdx.graphics.Texture;

import app.render.attribute.AssetDescriptor2;
import app.render.attribute.Attribute2;
import app.render.texture.LoadedTexture;

/**
 * A loaded texture held by a libGDX {@link Texture}, with the descriptor it was loaded (or made)
 * under; regions of it are cut with texture coordinates.
 */
public class AtlasProvider extends LoadedTexture {
    public final AssetDescriptor2 descriptor;
    public final Texture texture;

    public AtlasProvider(final AssetDescriptor2 descriptor, final Texture texture) {
        this.descriptor = descriptor;
        this.texture = texture;
    }

    /** The descriptor it was loaded under, which the asset caches release it by. */
    @Override
    public Attribute2 getMaterial() {
        return descriptor;
    }

    @Override
    public int getWidth() {
        // The size in pixels, read from the GL texture at each call.
        return texture.getWidth();
    }

    @Override
    public int getHeight() {
        return texture.getHeight();
    }

    @Override
    public void setFilter(final Filter minFilter, final Filter magFilter) {
        // Each filter is mapped on its own and applied to the texture at once.
        texture.setFilter(filter(minFilter), filter(magFilter));
    }

    @Override
    public void setWrap(final Wrap u, final Wrap v) {
        texture.setWrap(wrap(u), wrap(v));
    }

    @Override
    public void dispose() {
        // Frees the GL texture; regions cut from it can no longer be drawn afterwards.
        texture.dispose();
    }

    private static Texture.TextureFilter filter(final Filter filter) {
        // NEAREST and MIPMAP map directly; every other filter, linear included, becomes Linear.
        switch (filter) {
            case NEAREST:
                return Texture.TextureFilter.Nearest;
            case MIPMAP:
                return Texture.TextureFilter.MipMap;
            default:
                return Texture.TextureFilter.Linear;
        }
    }

    private static Texture.TextureWrap wrap(final Wrap wrap) {
        // REPEAT and MIRRORED_REPEAT map directly. Any other wrap becomes ClampToEdge, so texture
        // coordinates outside 0 to 1 take the edge texel.
        switch (wrap) {
            case REPEAT:
                return Texture.TextureWrap.Repeat;
            case MIRRORED_REPEAT:
                return Texture.TextureWrap.MirroredRepeat;
            default:
                return Texture.TextureWrap.ClampToEdge;
        }
    }
}
