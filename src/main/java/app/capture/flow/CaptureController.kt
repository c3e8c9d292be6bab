package app.capture.flow

/**
 * Exposes the capture view and the states a capture request moves through.
 */
interface CaptureController {
    val captureController: CaptureView

    enum class CaptureState {
        /**
         * WAITING_FOR_RESULT is the only state in which a result is stored.
         */
        NO_CURRENT_CAPTURE, WAITING_FOR_RESULT
    }
}
