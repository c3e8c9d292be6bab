/*
 * Turns one server record of a furniture–variant link into a batch holding exactly one row for
 * furniture_variants_link. FurnitureVariantsLinkTable maps each incoming record through it.
 */
package app.database.tables

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import io.reactivex.rxjava3.functions.Function

object FurnitureVariantsLinkMapper : Function<TypedValues, TableBatch> {
    override fun apply(typedValues: TypedValues): TableBatch {
        val result: MutableList<ContentValueMaps> = ArrayList()
        result +=
            ContentValueMaps().apply {
                putLong("_id", typedValues.getLong("id"))
                putLong("furniture_id", typedValues.getLong("furniture_id"))
                // The server's furniture_variant_id is stored as variant_id. The join in
                // FurnitureVariantsLinkTable matches this column against furniture_variants._id.
                putLong("variant_id", typedValues.getLong("furniture_variant_id"))
                putBoolean("is_default", typedValues.getBoolean("is_default"))
            }

        return TableBatch("furniture_variants_link", result)
    }
}
