/*
 * Converts an EntityData to and from a JSON object holding an optional "owner" type list and an
 * "anchors" array. Each anchor is handed back to Json as an AnchorData, so whatever serializer
 * Json has for that class does the per-anchor work.
 */
package app.quadenix.engine.base.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.data.AnchorData;
import app.engine.data.EntityData;
import app.engine.data.ObjectList;

/**
 * Reads and writes the anchor part of a model's data file: "owner", the types the model itself
 * plugs in as (an accessory's male anchor), and "anchors", where its own accessories attach. The
 * points of interest of the same file are read by {@code MaterialInfoSerializer}.
 */
public class EntityDataSerializer implements Json.Serializer<EntityData> {

    @Override
    public void write(final Json json, final EntityData data, final Class knownType) {
        json.writeObjectStart();
        if (data.owner != null) {
            json.writeValue("owner", data.owner, ObjectList.class);
        }
        // The anchors array is always written, even when empty, while "owner" is left out when
        // null; read accepts either key missing.
        json.writeArrayStart("anchors");
        for (final AnchorData anchor : data.components) {
            json.writeValue(anchor, AnchorData.class);
        }
        json.writeArrayEnd();
        json.writeObjectEnd();
    }

    @Override
    public EntityData read(final Json json, final JsonValue jsonData, final Class type) {
        final EntityData data = new EntityData();
        final JsonValue owner = jsonData.get("owner");
        if (owner != null) {
            data.owner = json.readValue(ObjectList.class, owner);
        }
        final JsonValue anchors = jsonData.get("anchors");
        if (anchors != null) {
            // JsonValue keeps an array's elements as a linked list from child through next, so
            // anchors are appended in the file's order.
            for (JsonValue anchor = anchors.child; anchor != null; anchor = anchor.next) {
                data.components.add(json.readValue(AnchorData.class, anchor));
            }
        }
        return data;
    }
}
