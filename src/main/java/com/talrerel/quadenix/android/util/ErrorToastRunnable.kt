/*
 * A Runnable holding a context and an error. When run, it shows a long toast with the error's
 * message, or with the text obtained for R.string.error_wrong_link when the message is null.
 */
package com.talrerel.quadenix.android.util

import android.content.Context
import android.widget.Toast
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Shows the error of a link that could not be opened, posted to the UI thread by
 * [AppOpeningManager.reportError]. The link errors carry their user-facing message; one without a
 * message is told as a wrong link.
 */
class ErrorToastRunnable(private val context: Context, private val error: Throwable) : Runnable {
    override fun run() {
        // An empty but non-null message is shown as it is; only null falls back to the resource.
        val message = error.message ?: zzds.a0(context, R.string.error_wrong_link)
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
