/*
 * Listener for model loads whose onLoaded does nothing at all.
 */
package app.visualization.ar

import command.MaskSaver.ModelLoadListener

object NoOpCallback : ModelLoadListener {
    override fun onLoaded() {}
}
