/*
 * Converts an InfoPointData to and from a JSON object: the node fields go through NodeData's
 * static read and write, plus one "key" string.
 */
package app.quadenix.engine.base.material;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.model.NodeData;
import app.engine.poi.InfoPointData;

/**
 * Reads and writes an information point of a model's data file: its node fields (id, name,
 * POSITION, ROTATION) and the "key" of the information it shows.
 */
public class TextureInfoSerializer implements Json.Serializer<InfoPointData> {

    @Override
    public void write(final Json json, final InfoPointData point, final Class knownType) {
        json.writeObjectStart();
        NodeData.write(json, point);
        json.writeValue("key", point.key);
        json.writeObjectEnd();
    }

    @Override
    public InfoPointData read(final Json json, final JsonValue jsonData, final Class type) {
        final InfoPointData point = new InfoPointData();
        NodeData.read(json, jsonData, point);
        // A missing key reads as null. Write passes the key through unchanged, null included.
        point.key = jsonData.getString("key", null);
        return point;
    }
}
