/*
 * Maps a ProjectSendMode and a ButtonKind to a string resource id. getActionLabel passes that id
 * with the context to zzds.a0 to obtain the label. The BUTTON labels depend on
 * ModelConfiguration.isDirectSendWithoutRecapEnabled; the SEND labels depend only on the mode.
 */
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
    /**
     * Selects which label family getActionStringRes uses: BUTTON follows the configuration flag,
     * SEND does not.
     */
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
                // With the flag on, the button names the destination, for example WEBVIEW_CART
                // gives cart and MAIL gives email. With it off, every mode except PRINT shares the
                // generic send label.
                if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                    // This when is an expression with no else branch, so a new ProjectSendMode
                    // stops compilation until it is mapped here and in the SEND branch.
                    when (version) {
                        ProjectSendMode.WEBVIEW_CART -> R.string.cart
                        ProjectSendMode.QUOTE_FORM, ProjectSendMode.QUOTE_FORM_WITH_PDF -> R.string.quote
                        ProjectSendMode.FURNITURE_LINK -> R.string.website
                        ProjectSendMode.MAIL, ProjectSendMode.MAIL_WITH_PDF -> R.string.email
                        ProjectSendMode.PRINT -> R.string.print
                        ProjectSendMode.CONNECTOR -> R.string.quote
                        ProjectSendMode.WEBVIEW_FORM -> R.string.quote
                        ProjectSendMode.SPI_FORM -> R.string.quote
                    }
                } else {
                    when (version) {
                        ProjectSendMode.PRINT -> R.string.print
                        else -> R.string.send
                    }
                }
            }
            // The CONNECTOR, WEBVIEW_FORM and SPI_FORM modes all fall under quote on the button,
            // but here they get distinct labels: send_to_store for CONNECTOR, and request_quote
            // shared by the two forms.
            ButtonKind.SEND -> when (version) {
                ProjectSendMode.WEBVIEW_CART -> R.string.add_to_cart
                ProjectSendMode.QUOTE_FORM, ProjectSendMode.QUOTE_FORM_WITH_PDF -> R.string.generate_quote
                ProjectSendMode.FURNITURE_LINK -> R.string.see_on_website
                ProjectSendMode.MAIL, ProjectSendMode.MAIL_WITH_PDF -> R.string.send_by_mail
                ProjectSendMode.PRINT -> R.string.print
                ProjectSendMode.CONNECTOR -> R.string.send_to_store
                ProjectSendMode.WEBVIEW_FORM -> R.string.request_quote
                ProjectSendMode.SPI_FORM -> R.string.request_quote
            }
        }
    }
}
