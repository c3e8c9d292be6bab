package app.capture.flow

import app.chooser.controller.ControllerHolder

/**
 * Common base type for capture sessions holding a controller.
 */
abstract class AbstractCaptureSession : ControllerHolder()
