/*
 * Detects white page corners at a tapped crop rectangle and saves the result. It feeds the draft's
 * camera data (focal length, sensor size, gravity, gyroscope, maximum resolution) into the pose
 * estimator, detects at the rectangle's point and dispatches a WhitePageSaveAction. Failures are
 * reported unless they are OpenCV errors from an estimator that has already finished. The
 * processing flag stays set only while this runs.
 */
package app.capture.flow

import app.analytics2.AppController
import app.capture.crop.CropRectangle
import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ui.ConfiguratorController
import app.crash.report.CrashReporter
import app.whitepage.error.OpenCvException
import app.whitepage.math.Vector3
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings

internal class WhitePageDetectionAction(
    private val controller: WhitePageController,
    private val rectangle: CropRectangle
) : (ConfiguratorHost) -> Unit {

    /**
     * Process the given [rectangle].
     */
    override fun invoke(host: ConfiguratorHost) {
        controller.requireLibrary()
        // Last row index of the image; with no estimator or image this is -1.
        val height = (controller.poseEstimator?.image?.height ?: 0) - 1
        val x = rectangle.x
        val y = rectangle.y
        try {
            host.controller.setProcessing(true)
            // If either the draft or the estimator is null, nothing is detected or saved, yet the
            // flag is still cleared.
            controller.draft?.let { draft ->
                controller.poseEstimator?.let { detector ->
                    draft.let { draft ->
                        detector.setFocalLength(
                            draft.focalLength().first,
                            draft.focalLength().second
                        )
                        detector.setSensorSize(
                            draft.sensorSize().first,
                            draft.sensorSize().second
                        )
                        detector.setGravity(
                            draft.gravity()?.let { gravity -> Vector3(gravity.x, gravity.y, gravity.z) }
                        )
                        detector.setGyroscope(
                            draft.gyroscope()?.let { gyroscope -> Vector3(gyroscope.x, gyroscope.y, gyroscope.z) }
                        )
                        detector.setMaxResolution(
                            draft.maxCameraResolution().first,
                            draft.maxCameraResolution().second
                        )
                        // Y is flipped against the image height, so y = 0 maps to the bottom row:
                        // with 1080 rows, y = 100 becomes 1079 - 100 = 979.
                        val result = detector.detectCorners(x, height - y)
                        controller.dispatch(WhitePageSaveAction(controller, result, true))
                    }
                }
            }
        } catch (ignored: Exception) {
            // Unable to detect
            var ignorable = false
            // The class is compared exactly, so a subclass of OpenCvException is reported like any
            // other error.
            val isOpenCvException = (
                ignored.javaClass ==
                    OpenCvException::class.java
                )
            if (isOpenCvException && controller.poseEstimator!!.state.isFinished) {
                // Detector already finished: the exception is not reported
                ignorable = true
            }
            if (!ignorable) {
                val config = CrashReporter.ReportConfig(CrashReporter.Visibility.DISPLAYED, ignored)
                config.tag = Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION)
                config.isReportable = false
                AppController.appImplementation.report(config)
            }
        } finally {
            // Runs on success and on failure, so the processing flag is always cleared.
            host.controller.setProcessing(false)
        }
    }
}
