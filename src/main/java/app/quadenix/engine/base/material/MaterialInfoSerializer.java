/*
 * Converts a MaterialInfo to and from a JSON object with two arrays. Each element is handed back
 * to Json as a ConfigPointData or an InfoPointData, so the serializers for those classes do the
 * per-point work. Writing always emits both arrays, even when they are empty. Reading skips a
 * missing key and keeps the points in the file's order.
 */
package app.quadenix.engine.base.material;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.poi.ConfigPointData;
import app.engine.poi.InfoPointData;

/**
 * Reads and writes the points of interest of a model's data file: "configPoints" and
 * "infoPoints". The anchors of the same file are read by {@code EntityDataSerializer}.
 */
public class MaterialInfoSerializer implements Json.Serializer<MaterialInfo> {

    @Override
    public void write(final Json json, final MaterialInfo info, final Class knownType) {
        json.writeObjectStart();
        json.writeArrayStart("configPoints");
        for (final ConfigPointData point : info.configPoints) {
            json.writeValue(point, ConfigPointData.class);
        }
        json.writeArrayEnd();
        json.writeArrayStart("infoPoints");
        for (final InfoPointData point : info.infoPoints) {
            json.writeValue(point, InfoPointData.class);
        }
        json.writeArrayEnd();
        json.writeObjectEnd();
    }

    @Override
    public MaterialInfo read(final Json json, final JsonValue jsonData, final Class type) {
        final MaterialInfo info = new MaterialInfo();
        final JsonValue configPoints = jsonData.get("configPoints");
        if (configPoints != null) {
            // Elements are walked through JsonValue's child and next links, and each read builds a
            // new point object that is appended to the list.
            for (JsonValue point = configPoints.child; point != null; point = point.next) {
                info.configPoints.add(json.readValue(ConfigPointData.class, point));
            }
        }
        final JsonValue infoPoints = jsonData.get("infoPoints");
        if (infoPoints != null) {
            for (JsonValue point = infoPoints.child; point != null; point = point.next) {
                info.infoPoints.add(json.readValue(InfoPointData.class, point));
            }
        }
        return info;
    }
}
