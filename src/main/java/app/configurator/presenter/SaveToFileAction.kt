/*
 * Passes the chosen file to every configuration listener, or calls onFavorite on each listener
 * when the file is null.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import java.io.File

class SaveToFileAction(val file: File?) : (ConfiguratorHost) -> Unit {
    override fun invoke(h: ConfiguratorHost) {
        for (listener in h.listeners.configurationListeners) {
            if (file != null) {
                listener.onFileSelected(file)
            } else {
                listener.onFavorite()
            }
        }
    }
}
