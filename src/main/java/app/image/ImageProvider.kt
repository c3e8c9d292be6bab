package app.image

import android.content.Context

/**
 * Shows the SDK's short messages (toasts) the way the app shows its own.
 */
fun interface ImageProvider {
    /** Shows [message], for longer when [isLong]. */
    fun show(context: Context, message: String, isLong: Boolean)
}
