package app.catalog.handlers

import android.view.View

class BackClickListener(
    private val owner: ScreenshotIndexCapture
) : View.OnClickListener {
    /**
     * Forwards the click to the activity's back handling.
     */
    override fun onClick(view: View) {
        owner.outer.requireActivity().onBackPressed()
    }
}
