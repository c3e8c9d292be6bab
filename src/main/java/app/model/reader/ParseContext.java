/*
 * Picks a reader by the input's runtime type; each reader returns a new list with one Material2
 * per material, in file order. The binary reader is purely positional, so every read depends on
 * the ones before it. Any IOException, including a rejected negative count, comes out as a
 * ModelException. The JSON reader walks the "materials" array and turns texture usage names into
 * Attribute2 codes through textureUsage.
 */
package app.model.reader;

import app.model.ModelException;
import app.model.data.material.Attribute2;
import app.model.data.material.Material2;
import app.model.data.texture.TextureDescriptor;
import com.badlogic.gdx.utils.JsonValue;
import engine.collections.InnerArray;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * What model parsers share: reading the material table, which a binary model holds in its stream
 * and a JSON model under "materials".
 *
 * @param <S> the model source
 * @param <I> the input the parser reads (a {@link DataInputStream} or a {@link JsonValue})
 */
public class ParseContext<S, I> {

    /**
     * Binary: an int count, then per material an int count of ids and the ids (UTF), an int count
     * of attributes and per attribute its int usage followed by a boolean for
     * {@link Attribute2#DOUBLE_SIDED_USAGE} or a file name (UTF) and an int uv index for textures.
     * JSON: objects with "id", optional "doubleSided" and "textures" ({"usage", "file", "uvIndex"}).
     */
    public InnerArray<Material2> readMaterials(I input, S source, int majorVersion) {
        // The input is tested as a stream first. Any other type ends in the ModelException below,
        // and so does null, since instanceof is false for null.
        if (input instanceof DataInputStream) return readMaterials((DataInputStream) input);
        if (input instanceof JsonValue) return readMaterials((JsonValue) input);
        throw new ModelException("Model Parser", "Unknown model input: " + input);
    }

    private InnerArray<Material2> readMaterials(DataInputStream input) {
        final InnerArray<Material2> materials = new InnerArray<>(16);
        try {
            final int count = input.readInt();
            // readInt is signed, so a corrupt count can be negative; without this check the loop
            // would just run zero times. Example: a count of -1 ends as "Error while reading
            // materials. Invalid material count: -1".
            if (count < 0) throw new IOException("Invalid material count: " + count);
            for (int i = 0; i < count; ++i) {
                final Material2 material = new Material2();
                final int idCount = input.readInt();
                if (idCount < 0) throw new IOException("Invalid material id count: " + idCount);
                for (int j = 0; j < idCount; ++j) material.ids.add(input.readUTF());
                final int attributeCount = input.readInt();
                if (attributeCount < 0) throw new IOException("Invalid material attribute count: " + attributeCount);
                for (int j = 0; j < attributeCount; ++j) {
                    final int usage = input.readInt();
                    // Any usage other than DOUBLE_SIDED_USAGE is read with the texture layout of a
                    // UTF name then an int, even a code Attribute2 does not list.
                    if (usage == Attribute2.DOUBLE_SIDED_USAGE) {
                        material.attributes.put(usage, new Material2.BooleanAttribute(input.readBoolean()));
                    } else {
                        final String fileName = input.readUTF();
                        material.attributes.put(usage,
                                new Material2.TextureAttribute2(new TextureDescriptor(fileName, input.readInt())));
                    }
                }
                materials.add(material);
            }
        } catch (IOException e) {
            // A truncated stream raises EOFException, which is also an IOException, so it ends
            // here too and carries its message.
            throw new ModelException("Model Parser I3DB", "Error while reading materials. " + e.getMessage());
        }
        return materials;
    }

    private InnerArray<Material2> readMaterials(JsonValue input) {
        final InnerArray<Material2> materials = new InnerArray<>(16);
        final JsonValue array = input.get("materials");
        // A JSON model without "materials" gives an empty list, not an error.
        if (array == null) return materials;
        for (JsonValue json = array.child; json != null; json = json.next) {
            final Material2 material = new Material2();
            material.ids.add(json.getString("id"));
            // The key is checked first, so a material without it gets no double-sided entry at all
            // rather than one holding false.
            if (json.has("doubleSided")) {
                material.attributes.put(Attribute2.DOUBLE_SIDED_USAGE,
                        new Material2.BooleanAttribute(json.getBoolean("doubleSided")));
            }
            final JsonValue textures = json.get("textures");
            if (textures != null) {
                for (JsonValue texture = textures.child; texture != null; texture = texture.next) {
                    // Since put replaces, a repeated usage keeps the later texture. Example:
                    // {"usage":"NORMAL","file":"n.png"} stores n.png with uv index 0 under
                    // NORMAL_TEXTURE_USAGE.
                    material.attributes.put(textureUsage(texture.getString("usage")),
                            new Material2.TextureAttribute2(new TextureDescriptor(
                                    texture.getString("file"), texture.getInt("uvIndex", 0))));
                }
            }
            materials.add(material);
        }
        return materials;
    }

    /**
     * Names must match exactly, so a lower-case "diffuse" is unknown and throws.
     */
    private static int textureUsage(String name) {
        switch (name) {
            case "AMBIENT":
                return Attribute2.AMBIENT_TEXTURE_USAGE;
            case "NORMAL":
                return Attribute2.NORMAL_TEXTURE_USAGE;
            case "DIFFUSE":
                return Attribute2.DIFFUSE_TEXTURE_USAGE;
            default:
                throw new ModelException("Model Parser JSON", "Unknown texture usage: " + name);
        }
    }
}
