/*
 * Callback that refreshes the owner's outer object each time it runs.
 */
package app.configurator.model

import com.talrerel.quadenix.core.utils.callbacks.Callback

class ConfigureCallback(private val owner: ConfigureOwner) : Callback {
    override fun call() {
        owner.outer.refresh()
    }
}
