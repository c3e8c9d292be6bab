/*
 * Reads the value zzds.a0 gives for R.string.chat_url and hands it to UrlOpener only when it is
 * not blank, so an empty or whitespace-only value turns chat off.
 */
package app.support

import android.app.Activity
import android.content.Context
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

fun getChatUrl(context: Context): String =
    zzds.a0(context, R.string.chat_url)

fun isChatAvailable(context: Context): Boolean =
    getChatUrl(context).isNotBlank()

fun openChat(activity: Activity) {
    if (isChatAvailable(activity)) {
        UrlOpener.openUrl(activity, getChatUrl(activity))
    }
}
