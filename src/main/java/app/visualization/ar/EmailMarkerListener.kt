/*
 * On click, builds a send intent with a subject taken from the print_marker string and an HTML
 * body that links to the cached marker URL. The link text is the displayed marker URL. The intent
 * is then started from the activity.
 */
package app.visualization.ar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class EmailMarkerListener(
    val host: VisualizationFragment.CenterView,
    val activity: Activity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Setting the type on the next line clears this mailto data URI, so the intent ends up
        // matched by its text/html type alone.
        val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        emailIntent.type = "text/html"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, zzds.d0(host, R.string.print_marker))
        // The capacity of 300 is only an initial size, and longer URLs make the builder grow.
        val bodyLink = StringBuilder(300)
            .append("<a href=\"")
            .append((DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).markerUrl)
            .append("\">")
            .append((DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).version.displayedMarkerUrl)
            .append("</a>")
            .toString()
        // From API 24 (N), the flag-taking fromHtml is used with FROM_HTML_MODE_LEGACY. Older
        // devices get the one-argument form, so both produce the same styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyLink, Html.FROM_HTML_MODE_LEGACY))
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyLink))
        }
        activity.startActivity(emailIntent)
    }
}
