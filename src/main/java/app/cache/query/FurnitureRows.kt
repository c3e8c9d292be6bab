/*
 * Builds the ContentValueMaps written for one catalog product: a furnitures row, a structures row
 * and two document rows. The document rows are a thumbnail photo and a model file, both addressed
 * by image id on a fixed geometry host. Each function sets every column explicitly, mostly to null
 * or a fixed default, so the only product values a row carries are the id, name, reference,
 * description and catalog id passed in. Document rows start as not downloaded and not ignored,
 * stamped with the current time in milliseconds.
 */
package app.cache.query

import app.database.query.ContentValueMaps
import app.documents.cache.DocumentCache
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.server.Structure

/**
 * Helper methods to handle the building of raw data of furniture.
 */
object FurnitureRows {
    /**
     * Builds a furnitures row from the given parameters.
     */
    fun furnitureRow(
        id: Long,
        structureId: Long,
        name: String?,
        reference: String?,
        description: String?
    ): ContentValueMaps {
        // The reference fills both reference and internal_reference. Price is 0.0 rather than
        // null, and the collision status is always the BOX server value.
        val row = ContentValueMaps()
        row.putLong("_id", id)
        row.putString("reference", reference)
        row.putString("internal_reference", reference)
        row.putString("name", name)
        row.putString("short_description", null)
        row.putString("description", description)
        row.putString("url", null)
        row.putLong("comment_number", null)
        row.putDouble("popularity", null)
        // structureId links to the structures row; FurnitureEmitter passes the same id for both.
        row.putLong("structure_id", structureId)
        row.putLong("dressing_id", null)
        row.putLong("theme_id", null)
        row.putLong("assembly_id", null)
        row.putLong("collection_id", null)
        row.putDouble("price", 0.0)
        row.putDouble("eco_tax", null)
        row.putString("symbols", null)
        row.putDouble("x", null)
        row.putDouble("y", null)
        row.putDouble("z", null)
        row.putDouble("x_overall", null)
        row.putDouble("y_overall", null)
        row.putDouble("z_overall", null)
        row.putDouble("left_excess", null)
        row.putDouble("front_excess", null)
        row.putDouble("up_excess", null)
        row.putDouble("diameter", null)
        row.putDouble("volume", null)
        row.putDouble("weight", null)
        row.putDouble("max_load", null)
        row.putString("size", null)
        row.putString("materials", null)
        row.putString("colors", null)
        row.putString("provider_name", null)
        row.putString("family", null)
        row.putString("subfamily", null)
        row.putLong("parcel_count", null)
        row.putDouble("parametric_depth_default", null)
        row.putDouble("parametric_depth_max", null)
        row.putDouble("parametric_depth_min", null)
        row.putDouble("parametric_height_default", null)
        row.putDouble("parametric_height_max", null)
        row.putDouble("parametric_height_min", null)
        row.putDouble("parametric_width_default", null)
        row.putDouble("parametric_width_max", null)
        row.putDouble("parametric_width_min", null)
        row.putDouble("parametric_door_max_width", null)
        row.putDouble("parametric_door_min_width", null)
        row.putDouble("workspace_x", null)
        row.putDouble("workspace_y", null)
        row.putDouble("workspace_z", null)
        row.putDouble("workspace_offset_x", null)
        row.putDouble("workspace_offset_y", null)
        row.putDouble("workspace_offset_z", null)
        row.putLong("position", null)
        row.putString("collision_status", CollisionStatus.BOX.serverValue())
        return row
    }

    /**
     * The structure takes the furniture's id, deactivates both shade styles and is marked as
     * neither a room nor a shelf.
     */
    fun structureRow(id: Long, catalogId: Long): ContentValueMaps {
        val row = ContentValueMaps()
        row.putLong("_id", id)
        row.putString("name", null)
        row.putDouble("price", 0.0)
        row.putLong("catalog_id", catalogId)
        row.putString("reference", null)
        row.putDouble("surface", null)
        row.putString("opacity_style", ShadeOpacityStyle.DEACTIVATED.serverValue())
        row.putString("rotation_style", ShadeRotationStyle.DEACTIVATED.serverValue())
        row.putBoolean("is_room", false)
        // Support and transformation are integer flags packed by Structure helpers from three
        // positional booleans. Changing one means following the helper's parameter order.
        row.putInteger(
            "support",
            Structure.dbSupportFlagFromBooleans(
                false,
                true,
                false
            )
        )
        row.putInteger(
            "transformation",
            Structure.dbTransformationFlagFromBooleans(
                true,
                false,
                true
            )
        )
        row.putBoolean("is_shelf", false)
        row.putBoolean("needs_shelf", false)
        return row
    }

    fun thumbnailRow(id: Long, thumbnailId: String): ContentValueMaps {
        // The URL places thumbnailId between a fixed prefix and the path of a 512 thumbnail image.
        val url =
            StringBuilder(255)
                .append("https://geometries.example/data/geometries/")
                .append(thumbnailId)
                .append("/Thumbnails/512.jpg")
                .toString()
        val row = ContentValueMaps()
        row.putLong("internal_id", id)
        row.putString("internal_type", InternalType.HOME_BY_ME.value())
        row.putString("url", url)
        // The size is a fixed value, not taken from the file.
        row.putLong("size", 25000L)
        row.putLong("position", null)
        row.putString("file_type", "photo")
        // The photo belongs to the furniture with this id. DocumentCache derives its local
        // directory from the file type, owner type and id.
        row.putLong("fileable_id", id)
        row.putString("fileable_type", "furniture")
        row.putString("directory", DocumentCache.fileSubdirectory("photo", "furniture", id))
        row.putBoolean("downloaded", false)
        row.putBoolean("ignored", false)
        row.putLong("last_modification", System.currentTimeMillis())
        return row
    }

    /**
     * Works like thumbnailRow but with a different URL path, a larger fixed size, file type
     * "model" and owner type "structure". The owner type ties the model file to the structures row
     * that shares this id.
     */
    fun modelFileRow(id: Long, thumbnailId: String): ContentValueMaps {
        val url =
            StringBuilder(255)
                .append("https://geometries.example/data/geometries/")
                .append(thumbnailId)
                .append("/BM3/Lod_1_std.BM3")
                .toString()
        val row = ContentValueMaps()
        row.putLong("internal_id", id)
        row.putString("internal_type", InternalType.HOME_BY_ME.value())
        row.putString("url", url)
        row.putLong("size", 500000L)
        row.putLong("position", null)
        row.putString("file_type", "model")
        row.putLong("fileable_id", id)
        row.putString("fileable_type", "structure")
        row.putString("directory", DocumentCache.fileSubdirectory("model", "structure", id))
        row.putBoolean("downloaded", false)
        row.putBoolean("ignored", false)
        row.putLong("last_modification", System.currentTimeMillis())
        return row
    }
}
