/*
 * Builds a single ACTION_SEND_MULTIPLE intent typed text/html, adding only the extras whose
 * arguments are non-null, turning attachment files into content URIs through TalrerelFileProvider,
 * and starting it from the given context. onSent runs as soon as startActivity returns, so it
 * means an app was launched, not that the mail was sent. Only ActivityNotFoundException is caught
 * and routed to onError.
 */
package app.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talrerel.quadenix.android.util.TalrerelFileProvider
import java.io.File

/**
 * Contains a generic function for sending an email using the preferred app on the device.
 * Several parameters are exposed to allow for applying more customized settings when sending the email.
 * */
object EmailSender {
    fun composeEmail(
        context: Context,
        subject: String? = null,
        text: CharSequence? = null,
        email: String? = null,
        cc: String? = null,
        attachments: Collection<File>? = null,
        onSent: (() -> Unit)? = null,
        onError: ((e: ActivityNotFoundException) -> Unit)? = null
    ) {
        try {
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"))
            intent.type = "text/html"
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text)
            }
            if (email != null) {
                // EXTRA_EMAIL and EXTRA_CC take string arrays, so the single address is wrapped.
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            }
            if (cc != null) {
                intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
            }
            if (attachments != null) {
                val uris = ArrayList<Uri>()
                // An exception from getContentUri is not caught here; it leaves composeEmail
                // before startActivity, and neither callback runs.
                attachments.forEach { uris.add(TalrerelFileProvider.getContentUri(context, it)) }
                // An empty collection adds no EXTRA_STREAM at all.
                if (uris.isNotEmpty()) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                }
            }
            context.startActivity(intent)
            onSent?.invoke()
        } catch (e: ActivityNotFoundException) {
            // With no onError given, a missing mail app is silently ignored.
            onError?.invoke(e)
        }
    }
}
