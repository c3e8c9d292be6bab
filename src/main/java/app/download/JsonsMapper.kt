/*
 * Turns each row of the JSONS answer into one server GET call carrying the file's URL and size. It
 * passes each call to the callback, marked as coming from the cache. A row's endpoint name is
 * upper-cased before lookup, so a name in any case matches its APIEndpoint constant.
 */
package app.download

import app.data.db.ApiCallback
import app.database.query.TypedValues
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.functions.Function

/**
 * Reads the JSONS answer, the cached JSON files of the server (`endpoint`, `url`, `file_size`),
 * and hands each endpoint its file's call, with the file size for byte-based progress. Returns
 * the number of files.
 */
internal class JsonsMapper(private val callback: ApiCallback) : Function<List<TypedValues>, Int> {

    override fun apply(files: List<TypedValues>): Int {
        for (file in files) {
            val endpoint = try {
                APIEndpoint.valueOf(file.getString("endpoint")!!.uppercase())
            } catch (e: IllegalArgumentException) {
                // An unknown endpoint name skips the row, but the row still counts in the returned
                // total.
                continue
            }
            val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, file.getString("url"), null, null, null, null)
            call.fileSize = file.getLong("file_size")
            callback.onApiResult(endpoint, call, true)
        }
        return files.size
    }
}
