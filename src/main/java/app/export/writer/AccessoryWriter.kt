/*
 * Writes one accessory. It first writes the shared relationship fields, using "accessory_id" and
 * "location_id" as the column names. It then writes the location's anchor target and suffix, its
 * level, and the accessory transformation as a nested object.
 */
package app.export.writer

import app.text.util.json.JsonWriter2
import com.talrerel.quadenix.core.model.objects.server.Accessory

class AccessoryWriter : FurniturePartWriter<Accessory>() {
    override fun getIdColumn(): String = "accessory_id"

    override fun getParentColumn(): String = "location_id"

    override fun write(writer: JsonWriter2, part: Accessory) {
        super.writeRelationship(writer, part)
        // Both location fields come from the location's first target taken as an anchor.
        writer.putString(
            "location_internal_id",
            part.relationship().location().firstTargetAsAnchor().targetForCompatibility()
        )
        writer.putString(
            "location_internal_id_suffix",
            part.relationship().location().firstTargetAsAnchor().suffix()
        )
        writer.putLong("level", part.relationship().location().level)
        val transformations = part.transformations()
        writer.beginObject("accessory_transformation")
        // TransformationsWriter writes into the object opened just above, so the beginObject and
        // endObject calls must stay paired around it.
        TransformationsWriter().write(writer, transformations)
        writer.endObject()
    }
}
