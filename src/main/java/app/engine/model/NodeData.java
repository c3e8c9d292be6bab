/*
 * Reads and writes a scene node's id, name, position and rotation with libGDX Json. Position is
 * stored as a three-float POSITION array and rotation as a four-float ROTATION array in x, y, z, w
 * order, matching the Quaternion constructor, so output from write read back by read gives the
 * same values.
 */
package app.engine.model;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class NodeData {

    public String id;
    public String name;
    public Vector3 position;
    public Quaternion rotation;

    public static void read (Json json, JsonValue jsonData, NodeData node) {
        node.id = json.readValue("id", String.class, jsonData);
        node.name = json.readValue("name", String.class, jsonData);

        // JsonValue.get returns null for a missing key, so input lacking POSITION or ROTATION
        // throws NullPointerException here.
        JsonValue t = jsonData.get("POSITION");
        node.position = new Vector3(t.getFloat(0), t.getFloat(1), t.getFloat(2));
        JsonValue r = jsonData.get("ROTATION");
        node.rotation = new Quaternion(r.getFloat(0), r.getFloat(1), r.getFloat(2), r.getFloat(3));
    }

    /**
     * Writes into a JSON object the caller has already opened, neither starting nor ending one.
     * Position and rotation must be non-null.
     */
    public static void write (Json json, NodeData node) {
        json.writeArrayStart("POSITION");
        json.writeValue(node.position.x);
        json.writeValue(node.position.y);
        json.writeValue(node.position.z);
        json.writeArrayEnd();

        json.writeArrayStart("ROTATION");
        json.writeValue(node.rotation.x);
        json.writeValue(node.rotation.y);
        json.writeValue(node.rotation.z);
        json.writeValue(node.rotation.w);
        json.writeArrayEnd();

        json.writeValue("id", node.id);
        json.writeValue("name", node.name);

    }
}
