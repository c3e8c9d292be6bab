/*
 * All fields are public and mutable, so the loader sets streamIndex and model after construction.
 */
package app.model.source;

import java.io.ByteArrayInputStream;

import app.asset.source.LoadSource;
import app.model.data.ModelData;

/**
 * Where a JSON model comes from: the JSON names its binary buffers by index, and
 * {@link #streams} holds them, {@link #streamIndex} being the one parts are read from. Once
 * parsed, {@link #model} holds the model, which its loader then hands on as is.
 */
public class JsonModelSource extends LoadSource {
    public ByteArrayInputStream[] streams;
    /**
     * Starts at 0, the first stream, until it is set, and must stay below streams.length for that
     * stream to exist.
     */
    public int streamIndex;
    /** The parsed model; null until the JSON is parsed. */
    public ModelData model;

    /**
     * The vararg lets callers pass the buffers one by one or as a ready array.
     */
    public JsonModelSource(ByteArrayInputStream... streams) {
        super("");
        this.streams = streams;
    }
}
