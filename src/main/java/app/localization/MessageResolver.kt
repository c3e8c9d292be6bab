package app.localization

import android.content.Context
import androidx.annotation.StringRes

/**
 * Gives the text of a string resource from somewhere other than the app's resources (texts
 * downloaded for the catalog language, for instance).
 */
fun interface MessageResolver {
    /** The text of [id], or null to fall back to the app's own resource. */
    fun resolve(context: Context, @StringRes id: Int): String?
}
