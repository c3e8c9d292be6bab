/*
 * Fills the showcase's inflated custom view: it sets the main text, parsed as HTML, and makes the
 * close button hide the overlay. Both views must exist in that layout, or the lookup or the cast
 * fails.
 */
package app.showcase

import android.text.Html
import android.view.View
import android.widget.TextView
import com.talrerel.quadenix.android.optimumvariance.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class ShowcaseTextBinder(
    private val showcase: ShowcaseDisplay,
    private val text: String
) : OnViewInflateListener {

    @Suppress("DEPRECATION")
    override fun onViewInflated(contentView: View) {
        (contentView.findViewById<View>(R.id.showcase_main_text) as TextView).text = Html.fromHtml(text)
        contentView.findViewById<View>(R.id.showcase_close_button).setOnClickListener {
            showcase.showCaseView.hide()
        }
    }
}
