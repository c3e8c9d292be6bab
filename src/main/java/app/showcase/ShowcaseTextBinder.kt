package app.showcase

import android.view.View
import android.widget.TextView
import com.talrerel.quadenix.android.optimumvariance.R

class ShowcaseTextBinder(
    private val showcase: ShowcaseDisplay,
    private val text: String
) : q1.a.a.q.d {

    /**
     * Fills the showcase text and wires the close button to dismiss the showcase.
     */
    override fun a(contentView: View) {
        (contentView.findViewById<View>(R.id.showcase_main_text) as TextView).text = text
        contentView.findViewById<View>(R.id.showcase_close_button).setOnClickListener {
            showcase.showCaseView.c()
        }
    }
}
