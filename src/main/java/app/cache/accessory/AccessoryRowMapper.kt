/*
 * Turns one server record, given as TypedValues, into a TableBatch for the accessories table. The
 * batch holds a single row. A local extension function fills a ContentValueMaps key by key and
 * appends it to the output list. Some keys are read from the raw record and others from the object
 * CacheLoader.create returns for it. Several server keys are stored under different column names.
 */
package app.cache.accessory

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.tables.CacheLoader
import app.cache.StringTrimmer
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.enums.typing.AccessoryClassifier
import io.reactivex.rxjava3.functions.Function

object AccessoryRowMapper : Function<TypedValues, TableBatch> {

    override fun apply(accessory: TypedValues): TableBatch {
        fun ContentValueMaps.storeAccessoriesFrom(
            accessory: TypedValues,
            outputList: ArrayList<ContentValueMaps>,
        ) = apply {
            val objectEnriched = CacheLoader.create(accessory)

            // The record must carry an id: the !! throws a NullPointerException otherwise, and
            // this mapping fails.
            putLong("_id", accessory.getLong("id")!!)
            putString("name", objectEnriched.getStringOrNull("name"))
            putString("description", objectEnriched.getStringOrNull("description"))
            // The trailing apply is not null-safe, so a record without categories still writes the
            // key with a null value. Otherwise the text is split on '|', each piece is passed
            // through StringTrimmer, and the pieces are joined with '|' again. For example, "a|b"
            // gives two pieces and one separator. config_choice below follows the same path.
            accessory.getStringOrNull("categories")?.split('|')?.joinToString("|", transform = StringTrimmer)
                .apply { putString("categories", this) }
            putDouble("price", objectEnriched.getDouble("price"))
            putDouble("ecotax", objectEnriched.getDouble("ecotax"))
            putLong("catalog_id", accessory.getLong("catalog_id"))
            putString("reference", objectEnriched.getStringOrNull("reference"))
            putString("internal_reference", accessory.getStringOrNull("internal_reference"))
            objectEnriched.getStringOrNull("config_choice")?.split('|')?.joinToString("|", transform = StringTrimmer)
                .apply { putString("config_choice", this) }
            putDouble("surface", accessory.getDouble("surface"))
            // A missing blackout_support falls back to the DEACTIVATED server value. The string
            // then goes through safeFromValue and back through serverValue, so the stored text is
            // always what serverValue gives for the matched style.
            putString(
                "opacity_style",
                ShadeOpacityStyle.safeFromValue(
                    accessory.getStringOrDefault("blackout_support", ShadeOpacityStyle.DEACTIVATED.serverValue()),
                ).serverValue(),
            )
            putString(
                "rotation_style",
                ShadeRotationStyle.safeFromValue(
                    accessory.getStringOrDefault("shade_rotation", ShadeRotationStyle.DEACTIVATED.serverValue()),
                ).serverValue(),
            )
            putBoolean("incremental_anchor_id", accessory.getBoolean("incremental_anchor_id"))
            // Unlike most numeric keys, the coordinates use getDoubleOrNull, so a missing x, y or
            // z is stored as null.
            putDouble("x", objectEnriched.getDoubleOrNull("x"))
            putDouble("y", objectEnriched.getDoubleOrNull("y"))
            putDouble("z", objectEnriched.getDoubleOrNull("z"))

            // The server spells these keys volumechecker_*, while the columns are
            // volume_checker_*.
            putDouble("volume_checker_x", accessory.getDouble("volumechecker_x"))
            putDouble("volume_checker_y", accessory.getDouble("volumechecker_y"))
            putDouble("volume_checker_z", accessory.getDouble("volumechecker_z"))

            putDouble("volume_checker_offset_x", accessory.getDouble("volumechecker_offset_x"))
            putDouble("volume_checker_offset_y", accessory.getDouble("volumechecker_offset_y"))
            putDouble("volume_checker_offset_z", accessory.getDouble("volumechecker_offset_z"))

            putDouble("position", objectEnriched.getDouble("position"))
            // Rows built by this mapper always store false here.
            putBoolean("is_ecolix_furniture", false)
            putString("family", objectEnriched.getStringOrNull("family")?.trim())
            putString("classifier", AccessoryClassifier.toCleanValue(accessory.getStringOrNull("classifier")))
            putBoolean("is_modular", accessory.getBoolean("is_modular"))
            putBoolean("is_empty", accessory.getBoolean("is_empty"))
        }.also {
            outputList += it
        }

        // values ends with exactly one map, so every batch carries a single row.
        val output = ContentValueMaps()
        val values = ArrayList<ContentValueMaps>()
        output.storeAccessoriesFrom(accessory, values)

        return TableBatch("accessories", values)
    }
}
