/*
 * A Function for a flatMap after ApiConnection.api. Given the service, it returns the
 * download-complete call, made with the relative path URL and the app's version parameter. The
 * shared instance holds no state, so one copy serves every stream.
 */
package api.connection

import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.api.ApiService
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import retrofit2.Response

/**
 * Tells the server that this application finished a full download.
 */
class DownloadCompleteEventFunction : Function<ApiService, Single<Response<Void>>> {

    override fun apply(service: ApiService): Single<Response<Void>> =
        service.downloadCompleteEvent(URL, TalrerelApplication.versionParameter())

    companion object {
        const val URL = "api/download_complete_event/"

        @JvmField
        val instance = DownloadCompleteEventFunction()
    }
}
