/*
 * Runs the wrapped callback, if there is one, then closes screens from the top one at a time until
 * closeTop returns false.
 */
package app.visualization.ar

import com.talrerel.quadenix.core.application.controller.AppController
import com.talrerel.quadenix.core.utils.callbacks.Callback

class ChainedCallback(val next: Callback?) : Callback {
    override fun call() {
        next?.call()
        var proceed = true
        // Closes screens until none is left to close
        while (proceed) {
            proceed = AppController.get().screens().closeTop()
        }
    }
}
