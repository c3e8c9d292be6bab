/*
 * The loader fills bytes before resolution; GltfResolver wraps them as the buffer, so null would
 * fail there.
 */
package app.asset.source;

/**
 * A glTF model: its loader reads the JSON file and keeps here the bytes of the external buffer
 * the JSON's meshes point into.
 */
public class GltfSource extends LoadSource {
    /** The content of the model's first external buffer, once read. */
    public byte[] bytes;

    public GltfSource(final String name) {
        super(name);
    }
}
