/*
 * Loads a glTF JSON file as text and also reads the bytes of its first external binary buffer into
 * the load source. load parses the text and walks the buffers array until it finds a URI that is
 * not a data URI. It resolves that URI against the model's folder through resolveBuffer and stores
 * the bytes on the source. The JSON text is the returned result.
 */
package app.render.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.asset.resolver.GltfResolver;
import app.asset.source.GltfSource;
import app.asset.source.LoadSource;
import app.render.loader.base.BaseLoader;
import app.render.loader.content.ContentReader;
import app.render.shader.Renderer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class GltfBufferLoader extends BaseLoader<Renderer, GltfSource> {
    public final BaseJsonReader jsonReader = new JsonReader();

    public GltfBufferLoader(FileHandleResolver fileHandleResolver, boolean android) {
        super(fileHandleResolver, Renderer.class, new GltfResolver(new ContentReader()), new GltfSource(""), android);
    }

    @Override
    public Object load(FileHandle fileHandle, LoadSource loaderSource) {
        GltfSource source = (GltfSource) loaderSource;
        String jsonString = fileHandle.readString();
        // The text is turned back into bytes with the platform default charset only to feed the
        // stream-based parser; the string itself is what load returns.
        JsonValue root = this.jsonReader.parse(new ByteArrayInputStream(jsonString.getBytes()));

        // the first buffer that is not embedded as a data URI is read from the model's folder
        for (JsonValue node = root.get("buffers").child; node != null; node = node.next) {
            String uri = node.getString("uri");
            if (!uri.startsWith("data:")) {
                // The URI is looked up exactly as written, keeping its case. A file with no
                // "buffers" array or no "uri" entry fails here rather than being skipped.
                source.bytes = resolveBuffer(fileHandle.parent(), uri).readBytes();
                break;
            }
        }
        // If every buffer is a data URI, source.bytes is left as it was.
        return jsonString;
    }

    private static FileHandle resolveBuffer(FileHandle folder, String uri) {
        FileHandle buffer = Gdx.files.absolute(folder.path() + "/" + uri);
        try {
            // Both the folder and the buffer path are canonicalized, so "." and ".." segments are
            // gone before the prefix check.
            String base = Gdx.files.absolute(folder.path() + "/").file().getCanonicalPath();
            // The trailing separator stops a sibling folder from passing: for folder /models/car
            // and uri "../car2/a.bin", the canonical path /models/car2/a.bin starts with
            // /models/car but not with /models/car/, so it is rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!buffer.file().getCanonicalPath().startsWith(prefix)) {
                throw new GdxRuntimeException("Buffer is outside the model folder: " + uri);
            }
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
        return buffer;
    }
}
