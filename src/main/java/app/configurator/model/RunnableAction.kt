/*
 * Adapts a plain function to a model load listener, running it on load.
 */
package app.configurator.model

import command.MaskSaver.ModelLoadListener

class RunnableAction(private val action: () -> Unit) : ModelLoadListener {
    override fun onLoaded() {
        action.invoke()
    }
}
