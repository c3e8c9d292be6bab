package com.talrerel.quadenix.android

import android.app.Application

/**
 * The app's Application class, named by the manifest. Its companion members are added as the
 * files that call them come into the build.
 */
class TalrerelApplication : Application() {
    companion object {
        /** The `application` value sent with the version and download-complete calls: the app's id. */
        @JvmStatic
        fun versionParameter(): String = "android-optimumvariance"
    }
}
