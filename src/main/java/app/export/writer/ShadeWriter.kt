/*
 * Writes one shade. It writes the shared relationship fields with "shade_id" and "zone_id", then
 * the location's material ids joined into one string by Zone.materialIdsToString. It then adds the
 * opacity and rotation flags from the configuration's instance state, and the rotation offset.
 */
package app.export.writer

import app.text.util.json.JsonWriter2
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone

class ShadeWriter : FurniturePartWriter<Shade>() {
    override fun getIdColumn(): String = "shade_id"

    override fun getParentColumn(): String = "zone_id"

    override fun write(writer: JsonWriter2, part: Shade) {
        super.writeRelationship(writer, part)
        writer.putString("material_ids", Zone.materialIdsToString(part.relationship().location().targetsFor3D))
        // The instance state is looked up by the location's parent id; !! throws
        // NullPointerException when configuration() returns null.
        part.configuration()!!.instanceState(part.relationship().location().parentId).let {
            writer.putBoolean("opaque", it.isOpaque)
            writer.putBoolean("rotated", it.isRotated)
        }
        writer.putFloat("rotation_offset", part.configuration()?.rotationOffset(part))
    }
}
