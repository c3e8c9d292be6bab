/*
 * Returns an input stream for a raw asset: the stream already set on the load source if there is
 * one, otherwise a stream opened on the file.
 */
package app.render.loader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import app.asset.resolver.RawResolver;
import app.asset.source.LoadSource;
import app.asset.source.RawSource;
import app.render.loader.base.BaseLoader;
import app.render.loader.content.ContentReader;
import app.render.shader.Renderer;

public class RawStreamLoader extends BaseLoader<Renderer, RawSource> {
    public RawStreamLoader(FileHandleResolver fileHandleResolver, boolean android) {
        super(fileHandleResolver, Renderer.class, new RawResolver(new ContentReader()), new RawSource(""), android);
    }

    @Override
    public Object load(FileHandle fileHandle, LoadSource loaderSource) {
        RawSource source = (RawSource) loaderSource;
        // Only a null source stream falls through to the file, and each such call opens a new
        // stream.
        return source.stream != null ? source.stream : fileHandle.read();
    }
}
