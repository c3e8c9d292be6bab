/*
 * A text span that opens an email composer addressed to mEmail when tapped.
 */
package app.support

import android.text.style.ClickableSpan
import android.view.View
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

class InfoLinkSpan(private val mEmail: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        val ctx = widget.context
        // The context comes from the tapped view, so no context is stored in the span.
        EmailSender.composeEmail(ctx, zzds.a0(ctx, R.string.app_name), null, mEmail)
    }
}
