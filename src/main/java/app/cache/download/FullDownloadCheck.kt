/*
 * After a successful step, reads the FULL_DOWNLOAD flag and hands it to FullDownloadMapper; a
 * failed step yields false without reading it.
 */
package app.cache.download

import app.secure.prefs.AppParameters
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class FullDownloadCheck(val parent: FullDownloadState) : Function<Boolean, Single<Boolean>> {

    override fun apply(success: Boolean): Single<Boolean> =
        if (success) {
            Single.just(AppParameters.getBoolean(parent.outer, "FULL_DOWNLOAD"))
                    .flatMap(FullDownloadMapper(this))
        } else {
            Single.just(false)
        }
}
