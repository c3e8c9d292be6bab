/*
 * Wraps a (View) -> Unit function as a View.OnClickListener, forwarding each click.
 */
package app.visualization.ar

import android.view.View

class ClickInvoker(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
    }
}
