package app.cache.download

import api.connection.ApiConnection
import api.connection.DownloadCompleteEventFunction
import api.connection.SuccessResponseMapper
import app.secure.prefs.AppParameters
import app.state.AppState
import p1.b.a.b.c0
import p1.b.a.e.n

class FullDownloadMapper(val parent: FullDownloadCheck) : n<Boolean, c0<Boolean>> {

    /**
     * Debug mode never runs the full download, even with the flag set.
     */
    override fun apply(fullDownload: Boolean): c0<Boolean> =
        if (fullDownload && !AppState.isDebugMode) {
            // The flag is cleared before the request starts, so it is not retried on a later run.
            AppParameters.instance.setBoolean(parent.parent.outer, "FULL_DOWNLOAD", false)
            // Errors of the full download are reported silently and the result is still true
            val download = p1.b.a.f.f.a.f(
                ApiConnection.instance.api(ApiConnection.Mode.DIRECT)
                        .f(DownloadCompleteEventFunction.instance)
                        .j(SuccessResponseMapper.instance)
            ).m(p1.b.a.j.a.b)
            // Failures are swallowed through the predicate and the chain still emits true.
            p1.b.a.f.f.a.m(p1.b.a.f.f.a.i(download, SilentErrorPredicate), null, true)
        } else {
            c0.i(true)
        }
}
