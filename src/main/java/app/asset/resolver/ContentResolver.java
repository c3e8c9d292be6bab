/*
 * Base of the resolvers: each subclass keeps the content reader given to its constructor in
 * reader, and implements resolve by casting the loader's untyped content and source to the kinds
 * it expects.
 */
package app.asset.resolver;

import com.badlogic.gdx.assets.AssetManager;

import app.asset.source.LoadSource;
import app.render.attribute.Attribute2;
import app.render.loader.content.ContentReader;

/**
 * Turns what a loader read of a file into the loaded asset, once the asset's dependencies are
 * loaded in the manager.
 *
 * @param <T> the type of the loaded asset
 */
public abstract class ContentResolver<T> {
    /**
     * The subclasses shown pass the model data they build through this reader.
     */
    public final ContentReader reader;

    protected ContentResolver(final ContentReader reader) {
        this.reader = reader;
    }

    /**
     * The asset made of the content, loaded under the attribute; its dependencies are taken from
     * the manager.
     */
    public abstract T resolve(Object content, LoadSource source, Attribute2 attribute, AssetManager manager);
}
