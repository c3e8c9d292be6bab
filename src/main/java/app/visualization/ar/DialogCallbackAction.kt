/*
 * Adapts a Callback into a function over DialogInterface that calls it, whichever dialog triggered
 * it.
 */
package app.visualization.ar

import android.content.DialogInterface
import com.talrerel.quadenix.core.utils.callbacks.Callback

class DialogCallbackAction(val callback: Callback) : (
    DialogInterface
) -> Unit {
    override fun invoke(it: DialogInterface) {
        callback.call()
    }
}
