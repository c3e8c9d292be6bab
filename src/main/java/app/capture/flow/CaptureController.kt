package app.capture.flow

import app.chooser.controller.ConfiguratorHost

/**
 * Exposes the capture view and the states a capture request moves through.
 */
interface CaptureController {
    val captureController: CaptureView

    /** Binds the captures to [controller], the configurator they serve. */
    fun attach(controller: ConfiguratorHost)

    /** Unbinds the captures from their configurator. */
    fun detach()

    enum class CaptureState {
        /**
         * WAITING_FOR_RESULT is the only state in which a result is stored.
         */
        NO_CURRENT_CAPTURE, WAITING_FOR_RESULT
    }

    // For _CameraFragmentBase (through ConfiguratorActions.configuration()).
    /** Whether the captures are bound to a configurator ([attach] ran, [detach] not yet). */
    fun isAttached(): Boolean

    /** What hears the white page camera: the capture view, told of each shot and photo. */
    fun camera(): CaptureView = captureController
}
