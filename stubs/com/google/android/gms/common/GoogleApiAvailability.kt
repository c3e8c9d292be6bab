// Stand-in for Google Play services, which a device provides: the services are always reported
// available, so the barcode camera path runs.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

/**
 * Reports whether Google Play services are usable on the device.
 */
class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(@Suppress("UNUSED_PARAMETER") context: Context): Int =
        ConnectionResult.SUCCESS

    /**
     * A plain dialog naming the error code; not reached while the services answer
     * [ConnectionResult.SUCCESS].
     */
    fun getErrorDialog(activity: Activity?, errorCode: Int, @Suppress("UNUSED_PARAMETER") requestCode: Int): Dialog =
        AlertDialog.Builder(requireNotNull(activity) { "no activity for the error dialog" })
            .setMessage("Google Play services unavailable ($errorCode)")
            .create()

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
