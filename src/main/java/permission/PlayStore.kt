/*
 * Opens the app's own store listing, trying the market scheme first. If no app handles that, it
 * falls back to the store's web page. Both intents come from buildStoreIntent, which appends the
 * package name as the id parameter.
 */
package permission

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

object PlayStore {

    fun buildStoreIntent(context: Context, url: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, context.packageName))).apply {
                    // open the store page in its own task, kept out of the history
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                }
    }

    fun openStorePage(activity: AppCompatActivity) {
        try {
            activity.startActivity(buildStoreIntent(activity, "market://details"))
        } catch (anfe: ActivityNotFoundException) {
            try {
                activity.startActivity(buildStoreIntent(activity, "https://play.google.com/store/apps/details"))
            } catch (anfe2: ActivityNotFoundException) {
                // If neither intent can be opened, only the stack trace is printed and the user
                // sees nothing.
                anfe2.printStackTrace()
            }
        }
    }
}
