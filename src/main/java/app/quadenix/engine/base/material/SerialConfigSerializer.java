/*
 * Converts a ConfigPointData to and from a JSON object. The node fields go through NodeData's
 * static read and write, the anchor ids are written as a plain string array, and the two flags are
 * plain booleans.
 */
package app.quadenix.engine.base.material;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.model.NodeData;
import app.engine.poi.ConfigPointData;

/**
 * Reads and writes a configuration point of a model's data file: its node fields (id, name,
 * POSITION, ROTATION), the anchors it offers accessories for ("anchors"), and its "stored" and
 * "strictMatch" flags.
 */
public class SerialConfigSerializer implements Json.Serializer<ConfigPointData> {

    @Override
    public void write(final Json json, final ConfigPointData point, final Class knownType) {
        json.writeObjectStart();
        NodeData.write(json, point);
        // Anchor ids are written as bare strings rather than through ObjectList. Read appends each
        // element's text to anchorIds, after whatever a new ConfigPointData already holds.
        json.writeArrayStart("anchors");
        for (final String anchorId : point.anchorIds) {
            json.writeValue(anchorId);
        }
        json.writeArrayEnd();
        json.writeValue("stored", point.stored);
        json.writeValue("strictMatch", point.strictMatch);
        json.writeObjectEnd();
    }

    @Override
    public ConfigPointData read(final Json json, final JsonValue jsonData, final Class type) {
        final ConfigPointData point = new ConfigPointData();
        NodeData.read(json, jsonData, point);
        final JsonValue anchors = jsonData.get("anchors");
        if (anchors != null) {
            for (JsonValue anchor = anchors.child; anchor != null; anchor = anchor.next) {
                point.anchorIds.add(anchor.asString());
            }
        }
        // A missing flag reads as false, so a file without these flags gives a point that is
        // neither stored nor strictly matched.
        point.stored = jsonData.getBoolean("stored", false);
        point.strictMatch = jsonData.getBoolean("strictMatch", false);
        return point;
    }
}
