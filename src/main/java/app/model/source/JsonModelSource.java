package app.model.source;

import java.io.ByteArrayInputStream;

/**
 * Where a JSON model comes from: the JSON names its binary buffers by index, and
 * {@link #streams} holds them, {@link #streamIndex} being the one parts are read from.
 */
public class JsonModelSource {
    public ByteArrayInputStream[] streams;
    public int streamIndex;

    public JsonModelSource(ByteArrayInputStream... streams) {
        this.streams = streams;
    }
}
