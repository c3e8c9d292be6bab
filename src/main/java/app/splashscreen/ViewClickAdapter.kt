package app.splashscreen

import android.view.View

/**
 * Click adapter executing an action when the view associated to the click event is clicked.
 */
class ViewClickAdapter(private val action: (View) -> Unit) : View.OnClickListener {
    /**
     * Hands the clicked view to the action, so one adapter can serve several views.
     */
    override fun onClick(view: View) {
        action.invoke(view)
    }
}
