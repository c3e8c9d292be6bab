package app.configurator.model

import app.text.util.Callback

class ConfigureCallback(private val owner: ConfigureOwner) : Callback {
    override fun call() {
        // Each callback refreshes the owner's outer model.
        owner.outer.refresh()
    }
}
