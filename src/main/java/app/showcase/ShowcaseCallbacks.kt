package app.showcase

import app.common.android.ui.data.DownloadStateStore

class ShowcaseCallbacks(
    private val showcase: ShowcaseDisplay,
    private val text: String
) : q1.a.a.q.b {

    /**
     * The id argument is unused; the stored text is passed to DownloadStateStore.process.
     */
    override fun a(showcaseId: String?) {
        DownloadStateStore.process(showcase.showCaseView.context, text)
    }

    override fun b(showcaseId: String?) {
    }
}
