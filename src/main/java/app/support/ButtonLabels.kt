package app.support

import android.content.Context
import androidx.annotation.StringRes
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import app.project.actions.ProjectSendMode

/**
 * Grouping the labels used on the contextual buttons, according to business rules.
 */
object ButtonLabels {
    enum class ButtonKind {
        BUTTON, SEND
    }

    /**
     * Returns the label of the action for the given version, in its various contexts.
     *
     * @param context The application context.
     * @param version The send mode.
     * @param key The kind of label.
     * @return The button label.
     */
    fun getActionLabel(
        context: Context,
        version: ProjectSendMode,
        key: ButtonKind
    ): String {
        return zzds.a0(context, getActionStringRes(version, key))
    }

    @StringRes
    fun getActionStringRes(
        version: ProjectSendMode,
        key: ButtonKind
    ): Int {
        return when (key) {
            ButtonKind.BUTTON -> {
                // With direct send enabled each mode gets its own label; send-to-store,
                // request-quote and export reuse the quote label.
                if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                    when (version) {
                        ProjectSendMode.CART -> R.string.cart
                        ProjectSendMode.QUOTE -> R.string.quote
                        ProjectSendMode.WEBSITE -> R.string.website
                        ProjectSendMode.EMAIL, ProjectSendMode.EMAIL_WITH_COMPANY, ProjectSendMode.EMAIL_WITH_CONTACT -> R.string.email
                        ProjectSendMode.PRINTER -> R.string.print
                        ProjectSendMode.SEND_TO_STORE -> R.string.quote
                        ProjectSendMode.PURCHASE -> R.string.buy
                        ProjectSendMode.REQUEST_QUOTE -> R.string.quote
                        ProjectSendMode.EXPORT -> R.string.quote
                    }
                } else {
                    // Otherwise only printing and purchase differ from the generic send label.
                    when (version) {
                        ProjectSendMode.PRINTER -> R.string.print
                        ProjectSendMode.PURCHASE -> R.string.buy
                        else -> R.string.send
                    }
                }
            }
            // The send-step label does not depend on the direct send setting; export shares the
            // request-quote label.
            ButtonKind.SEND -> when (version) {
                ProjectSendMode.CART -> R.string.add_to_cart
                ProjectSendMode.QUOTE -> R.string.generate_quote
                ProjectSendMode.WEBSITE -> R.string.see_on_website
                ProjectSendMode.EMAIL, ProjectSendMode.EMAIL_WITH_COMPANY, ProjectSendMode.EMAIL_WITH_CONTACT -> R.string.send_by_mail
                ProjectSendMode.PRINTER -> R.string.print
                ProjectSendMode.SEND_TO_STORE -> R.string.send_to_store
                ProjectSendMode.PURCHASE -> R.string.buy
                ProjectSendMode.REQUEST_QUOTE -> R.string.request_quote
                ProjectSendMode.EXPORT -> R.string.request_quote
            }
        }
    }
}
