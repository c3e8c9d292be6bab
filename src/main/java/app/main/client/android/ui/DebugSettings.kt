package app.main.client.android.ui

import com.talrerel.quadenix.android.optimumvariance.BuildConfig

/**
 * Switches of debug builds: the splash screen asks for the permissions up front and tells whether
 * the last download produced an error report.
 */
object DebugSettings {
    /** Whether this is a debug build. */
    @JvmStatic
    val isDebug: Boolean
        get() = BuildConfig.DEBUG

    /**
     * Whether a faulty download report was generated since the splash screen last showed it:
     * `null` when there is nothing to tell.
     */
    @JvmStatic
    var reportErrorsShown: Boolean? = null
}
