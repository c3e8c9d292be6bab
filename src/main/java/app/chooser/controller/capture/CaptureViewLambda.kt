package app.chooser.controller.capture

import app.capture.flow.ConfiguratorCapturesImpl
import app.chooser.controller.ConfiguratorHost

/**
 * Run once the 3D view is displayed: the captures take results again and their buttons follow
 * the current capture state.
 */
class CaptureViewLambda(private val captures: ConfiguratorCapturesImpl) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        captures.inactive = false
        captures.refreshCaptureButtons()
    }
}
