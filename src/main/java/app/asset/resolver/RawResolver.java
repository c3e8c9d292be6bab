/*
 * Parses a binary model stream into a ModelData, then builds it through ModelResolver.build, so
 * its textures also come from the asset manager.
 */
package app.asset.resolver;

import com.badlogic.gdx.assets.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.asset.source.LoadSource;
import app.model.data.ModelData;
import app.model.parser.BinaryModelParser;
import app.model.reader.ParseContext;
import app.model.source.BinaryModelSource;
import app.render.attribute.Attribute2;
import app.render.loader.content.ContentReader;
import app.render.shader.Renderer;

/**
 * Builds a loaded model from a binary (I3DB) model stream, which it reads to its end and closes.
 */
public class RawResolver extends ModelResolver {

    public RawResolver(final ContentReader reader) {
        super(reader);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Renderer resolve(final Object content, final LoadSource source, final Attribute2 attribute, final AssetManager manager) {
        final ModelData data = new ModelData();
        // content must be an InputStream; try-with-resources closes it whether or not parsing
        // succeeds.
        try (DataInputStream input = new DataInputStream((InputStream) content)) {
            new BinaryModelParser(new ParseContext(), new BinaryModelSource<Renderer>(null), input).readModel(data);
        } catch (IOException e) {
            // Any IOException inside the block, from reading or closing, is rethrown unchecked
            // with the cause attached.
            throw new IllegalStateException("Cannot close the model stream", e);
        }
        return build(data, attribute, manager);
    }
}
