/*
 * Converts an ObjectList's string items to a JSON array and back. On reading it also accepts a
 * bare value, so a file can give a single type without brackets.
 */
package app.quadenix.engine.base.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.data.ObjectList;

/**
 * Reads and writes an {@link ObjectList} of a model's data file as a JSON array of type names. A
 * single name (an accessory's one male anchor) is read as a list of one.
 */
public class ObjectListSerializer implements Json.Serializer<ObjectList> {

    @Override
    public void write(final Json json, final ObjectList list, final Class knownType) {
        json.writeArrayStart();
        for (final String item : list.items) {
            json.writeValue(item);
        }
        json.writeArrayEnd();
    }

    @Override
    public ObjectList read(final Json json, final JsonValue jsonData, final Class type) {
        final ObjectList list = new ObjectList();
        // A JSON null gives an empty list, never null. Any other non-array value becomes a list of
        // one, so a bare "door" reads as a list holding door.
        if (jsonData.isArray()) {
            for (JsonValue item = jsonData.child; item != null; item = item.next) {
                // asString gives numbers and booleans as text, so [1, true] reads as the items "1"
                // and "true".
                list.items.add(item.asString());
            }
        } else if (!jsonData.isNull()) {
            list.items.add(jsonData.asString());
        }
        return list;
    }
}
