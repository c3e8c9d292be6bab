package app.cache.download

import app.secure.prefs.AppParameters
import p1.b.a.b.c0
import p1.b.a.e.n

class FullDownloadCheck(val parent: FullDownloadState) : n<Boolean, c0<Boolean>> {

    /**
     * A failed step yields false and never reads the flag.
     */
    override fun apply(success: Boolean): c0<Boolean> =
        if (success) {
            c0.i(AppParameters.instance.getBoolean(parent.outer, "FULL_DOWNLOAD"))
                    .f(FullDownloadMapper(this))
        } else {
            c0.i(false)
        }
}
