/*
 * Converts an AnchorData to and from a JSON object for libGDX's Json, which calls write and read
 * whenever it meets that class. The shared node fields go through NodeData's static write and
 * read. The accessory types are handed back to Json as an ObjectList, and the mirror normal is
 * kept as a three-number array that is present only when the anchor has one.
 */
package app.quadenix.engine.base.data;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.data.AnchorData;
import app.engine.data.ObjectList;
import app.engine.model.NodeData;

/**
 * Reads and writes one anchor of a model's data file: its node fields (id, name, POSITION,
 * ROTATION), the accessory types it takes ("types") and, for a mirrored anchor, the normal of the
 * mirror plane ("reflectionNormal", x, y, z).
 */
public class DataNodeSerializer implements Json.Serializer<AnchorData> {

    @Override
    public void write(final Json json, final AnchorData anchor, final Class knownType) {
        json.writeObjectStart();
        NodeData.write(json, anchor);
        // Passing ObjectList.class as the known type makes Json treat the list as an ObjectList,
        // so it is written the way that class is handled.
        json.writeValue("types", anchor.accessoryTypes, ObjectList.class);
        // Nothing is written for an unmirrored anchor, and read leaves the normal null when the
        // key is absent, so such an anchor stays unmirrored after a round trip.
        if (anchor.reflectionNormal != null) {
            json.writeArrayStart("reflectionNormal");
            json.writeValue(anchor.reflectionNormal.x);
            json.writeValue(anchor.reflectionNormal.y);
            json.writeValue(anchor.reflectionNormal.z);
            json.writeArrayEnd();
        }
        json.writeObjectEnd();
    }

    @Override
    public AnchorData read(final Json json, final JsonValue jsonData, final Class type) {
        final AnchorData anchor = new AnchorData();
        NodeData.read(json, jsonData, anchor);
        final JsonValue types = jsonData.get("types");
        // A missing "types" key leaves accessoryTypes as a new AnchorData sets it.
        if (types != null) {
            anchor.accessoryTypes = json.readValue(ObjectList.class, types);
        }
        final JsonValue normal = jsonData.get("reflectionNormal");
        // Indices 0, 1 and 2 are read in the order write puts x, y and z; getFloat fails on an
        // array shorter than three.
        if (normal != null) {
            anchor.reflectionNormal = new Vector3(normal.getFloat(0), normal.getFloat(1), normal.getFloat(2));
        }
        return anchor;
    }
}
