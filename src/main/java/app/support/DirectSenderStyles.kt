/*
 * Reads a direct-send style from a resource value and derives two send modes from it. All three
 * results are cached in this singleton's fields. getMailSender calls getStyle, and getLinkSender
 * calls getMailSender, so asking for the link sender first resolves the other two. Each sender has
 * its own resolved flag, so a null result is also cached. Clearing cachedStyle re-reads only the
 * style and leaves both senders as first resolved.
 */
package app.support

import android.content.Context
import android.util.TypedValue
import app.analytics2.AppController
import app.project.actions.ProjectSendMode
import com.talrerel.quadenix.android.optimumvariance.R

object DirectSenderStyles {

    var cachedStyle: DirectSenderStyle? = null
    private var cachedSender: ProjectSendMode? = null
    private var senderResolved = false
    private var cachedLinkSender: ProjectSendMode? = null
    private var linkSenderResolved = false

    /**
     * Resolves the resource reference and maps the final resourceId to a style. Any unmatched id
     * gives DISABLED, and the result is stored in cachedStyle.
     */
    fun getStyle(context: Context): DirectSenderStyle {
        return cachedStyle ?: run {
            val value = TypedValue()
            context.resources.getValue(R.id.direct_sender_style_value, value, true)
            when (value.resourceId) {
                R.id.direct_sender_style_disabled -> DirectSenderStyle.DISABLED
                R.id.direct_sender_style_enabled -> DirectSenderStyle.ENABLED
                R.id.direct_sender_style_link -> DirectSenderStyle.LINK
                else -> DirectSenderStyle.DISABLED
            }
        }.also { cachedStyle = it }
    }

    fun isEnabled(context: Context): Boolean {
        return getStyle(context) != DirectSenderStyle.DISABLED
    }

    fun getMailSender(context: Context): ProjectSendMode? {
        if (!senderResolved) {
            if (getStyle(context) != DirectSenderStyle.DISABLED) {
                val configurator = AppController.getAppImplementation().contactType
                // Applies only when the style is not DISABLED: the sender is MAIL when
                // enableMail() is true, otherwise the contactType itself. A DISABLED style leaves
                // the sender null.
                cachedSender = if (configurator.enableMail()) {
                    ProjectSendMode.MAIL
                } else {
                    configurator
                }
            }
            senderResolved = true
        }
        return cachedSender
    }

    fun getLinkSender(context: Context): ProjectSendMode? {
        if (!linkSenderResolved) {
            // Example: when enableMail() is true, the mail sender is MAIL and the link sender is
            // contactType. When it is false, the mail sender is contactType and the link sender is
            // null.
            cachedLinkSender = if (getMailSender(context) != null) {
                val configurator = AppController.getAppImplementation().contactType
                if (configurator.enableMail()) configurator else null
            } else {
                null
            }
            linkSenderResolved = true
        }
        return cachedLinkSender
    }

    enum class DirectSenderStyle {
        DISABLED, ENABLED, LINK
    }
}
