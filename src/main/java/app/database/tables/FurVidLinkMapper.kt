/*
 * Turns one server record of a furniture–video link into a batch holding exactly one row for the
 * fur_vid_link table. FurVidLinkTable applies it to each incoming record.
 */
package app.database.tables

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import io.reactivex.rxjava3.functions.Function

object FurVidLinkMapper : Function<TypedValues, TableBatch> {
    override fun apply(typedValues: TypedValues): TableBatch {
        val result: MutableList<ContentValueMaps> = mutableListOf()
        result +=
            ContentValueMaps().apply {
                // Server keys id, furniture_id and video_id are stored under the column names _id,
                // f_id and v_id.
                putLong("_id", typedValues.getLong("id"))
                putLong("f_id", typedValues.getLong("furniture_id"))
                putLong("v_id", typedValues.getLong("video_id"))
            }
        return TableBatch("fur_vid_link", result)
    }
}
