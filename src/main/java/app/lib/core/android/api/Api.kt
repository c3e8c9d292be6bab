package app.lib.core.android.api

import android.content.Context
import api.connection.ApiConnection
import io.reactivex.rxjava3.core.Flowable

/**
 * Calls of the catalog server that are not an endpoint's download.
 */
object Api {

    /** The server's current date, `{"date": epoch seconds}` (`GET api/date/`). */
    @JvmStatic
    fun getCurrentDate(context: Context): Flowable<Map<String, Any>> =
        ApiConnection.api(ApiConnection.Mode.DIRECT).flatMapPublisher { it.`object`("api/date/", emptyMap()) }
}
