/*
 * When FULL_DOWNLOAD is set and debug download is off, clears the flag and sends a
 * download-complete event through the direct API on the io scheduler; otherwise it emits true at
 * once.
 */
package app.cache.download

import api.connection.ApiConnection
import api.connection.DownloadCompleteEventFunction
import api.connection.SuccessResponseMapper
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class FullDownloadMapper(val parent: FullDownloadCheck) : Function<Boolean, Single<Boolean>> {

    override fun apply(fullDownload: Boolean): Single<Boolean> =
        if (fullDownload && !ModelConfiguration.isDebugDownloadEnabled) {
            // The flag is cleared when the chain is built, before the request runs, so a failed
            // request is not sent again because of the flag.
            AppParameters.setBoolean(parent.parent.outer, "FULL_DOWNLOAD", false)
            // Errors of the full download are reported silently and the result is still true
            val download = Completable.fromSingle(
                ApiConnection.api(ApiConnection.Mode.DIRECT)
                        .flatMap(DownloadCompleteEventFunction.instance)
                        .map(SuccessResponseMapper.instance)
            ).subscribeOn(Schedulers.io())
            download.onErrorComplete(SilentErrorPredicate).toSingleDefault(true)
        } else {
            Single.just(true)
        }
}
