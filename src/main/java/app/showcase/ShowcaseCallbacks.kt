/*
 * On dismissal, passes the showcase view's context and the stored message to
 * DownloadStateStore.process; a skipped showcase triggers nothing.
 */
package app.showcase

import app.common.android.ui.data.DownloadStateStore
import me.toptas.fancyshowcase.listener.DismissListener

class ShowcaseCallbacks(
    private val showcase: ShowcaseDisplay,
    private val text: String
) : DismissListener {

    override fun onDismiss(showcaseId: String?) {
        DownloadStateStore.process(showcase.showCaseView.context, text)
    }

    override fun onSkipped(showcaseId: String?) {
    }
}
