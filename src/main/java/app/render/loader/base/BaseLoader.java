/*
 * Shared skeleton of the engine's loaders that read a content object and resolve it into an asset.
 * The asset manager first calls getDependencies, where the content is read with load and kept in a
 * field. It then calls the empty loadAsync, and finally loadSync on the GL thread, where the
 * resolver turns the kept content into the asset and the field is cleared. Subclasses supply load
 * and, when the content names other assets, getDependencies(Object, boolean). They read from the
 * source given in the parameters, or from defaultSource.
 */
package app.render.loader.base;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.asset.resolver.ContentResolver;
import app.asset.source.LoadSource;
import app.render.attribute.Attribute2;

/**
 * The engine's asset loaders: a loader reads a file's content ({@link #load}, handed the source
 * the asset was asked for with, or its default one), lists what the content depends on
 * ({@link #getDependencies(Object, boolean)}), and once those are loaded its resolver makes the
 * asset of the content.
 *
 * @param <T> the type of the loaded asset
 * @param <S> the kind of source the loader is handed
 */
@SuppressWarnings("rawtypes")
public abstract class BaseLoader<T, S extends LoadSource> extends AsynchronousAssetLoader<T, BaseLoader.Parameters<T>> {

    /** What an asset is asked for with: the attribute it is loaded under and its source. */
    public static class Parameters<T> extends AssetLoaderParameters<T> {
        /**
         * The engine attribute the asset is loaded under. It is handed on to the resolver, which
         * gets null instead when no parameters were given.
         */
        public final Attribute2 attribute;
        /** The source handed to the loader; null for the loader's default one. */
        public final LoadSource source;

        public Parameters(final Attribute2 attribute, final LoadSource source) {
            this.attribute = attribute;
            this.source = source;
        }
    }

    public final Class<T> type;
    /**
     * Makes the asset from the read content on the GL thread. The content is of whatever type this
     * loader's load returns.
     */
    public final ContentResolver<T> resolver;
    public final S defaultSource;
    /** Whether the loader runs on a device rather than on a desktop. */
    public final boolean android;
    /** The content read for the asset being loaded, until it is resolved. */
    private Object content;

    protected BaseLoader(final FileHandleResolver fileHandleResolver, final Class<T> type, final ContentResolver<T> resolver, final S defaultSource, final boolean android) {
        super(fileHandleResolver);
        this.type = type;
        this.resolver = resolver;
        this.defaultSource = defaultSource;
        this.android = android;
    }

    /** Reads the content of the file, or takes it from the source when the source holds it. */
    public abstract Object load(FileHandle fileHandle, LoadSource loaderSource);

    /** The assets the content needs loaded first; none by default. */
    public Array<AssetDescriptor> getDependencies(final Object content, final boolean async) {
        return null;
    }

    /** The content is read here, as what it depends on is only known once it is read. */
    @Override
    public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final Parameters<T> parameters) {
        // The asset manager runs this before loadAsync and loadSync, so the content is ready by
        // the time the resolver needs it. The asynchronous flag passed here is always true.
        content = load(file, sourceOf(parameters));
        return getDependencies(content, true);
    }

    @Override
    public void loadAsync(final AssetManager manager, final String fileName, final FileHandle file, final Parameters<T> parameters) {
    }

    @Override
    public T loadSync(final AssetManager manager, final String fileName, final FileHandle file, final Parameters<T> parameters) {
        final Attribute2 attribute = parameters == null ? null : parameters.attribute;
        // The same source as in getDependencies is picked again, so the resolver sees the source
        // the content was read from.
        final T asset = resolver.resolve(content, sourceOf(parameters), attribute, manager);
        // Cleared so that one asset's content is not kept after the asset is made, and is not
        // handed to the resolver of the next asset.
        content = null;
        return asset;
    }

    private LoadSource sourceOf(final Parameters<T> parameters) {
        // Both missing parameters and a null source fall back to the loader's default, as when
        // acquire is given an attribute that carries no LoadSource.
        return parameters == null || parameters.source == null ? defaultSource : parameters.source;
    }
}
