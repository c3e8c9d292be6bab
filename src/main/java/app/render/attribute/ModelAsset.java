/*
 * Adds already-read content to an asset descriptor. load makes a descriptor typed as Renderer with
 * no content, so the file is read. content is not part of the inherited equals, so a descriptor
 * carrying content equals one without it for the same file, type and pool.
 */
package app.render.attribute;

import app.render.shader.Renderer;

/**
 * A descriptor of a 3D model (or of data read with one), which may carry content already read so
 * the loader does not read the file again.
 *
 * @param <T> the type the asset is loaded as
 */
public class ModelAsset<T> extends AssetDescriptor2<T> {
    /** Content already read for this asset, or null to read the file. */
    public final Object content;

    public ModelAsset(String name, Object source, Object content, Class<T> type, boolean shared) {
        super(name, source, type, shared);
        this.content = content;
    }

    /** A model file to load as a renderer, nothing read yet. */
    public static ModelAsset<Renderer> load(String name, Object source, boolean shared) {
        return new ModelAsset<>(name, source, null, Renderer.class, shared);
    }
}
