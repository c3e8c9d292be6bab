package app.visualization.ar

import app.callbacks.ModelLoadListener

/**
 * Listener for loads whose completion needs no handling.
 */
object NoOpCallback : ModelLoadListener {
    override fun onComplete() {}
}
