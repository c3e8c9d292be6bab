/*
 * Runs a back-camera barcode scanner whose detections go to the app's barcodes controller. In
 * onAttach it looks up that controller and initialises it if needed. In onCreateView it builds a
 * barcode detector that feeds detections through the shared DetectionProcessor, then wraps the
 * detector in an auto-focusing CameraSource. onResume and onPause pass the view holder to restart
 * and stop actions. onDestroy unhooks the processor from the controller and releases the camera.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.gms.internal.measurement.zzds
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.talrerel.quadenix.android.interfaces.controllers.BarcodesController
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.camera.CameraSourcePreview
import com.talrerel.quadenix.android.util.detection.DetectionProcessor
import app.showcase.BaseViewHolder
import app.ralralix.listeners.BarCodeCameraReleaseAction
import app.ralralix.listeners.BarCodeCameraRestartAction
import app.ralralix.listeners.BarCodeCameraStopAction
import com.talrerel.quadenix.android.util.views.TalrerelAnimatedView

class BarCodeFragment : BaseFragment<BarCodeFragment.ViewHolder>() {
    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Lazy, so the view is looked up on first use, after the holder has been built from the
         * inflated layout.
         */
        val preview: CameraSourcePreview by lazy { findView(R.id.fragment_barcode_preview) as CameraSourcePreview }
        val sight: TalrerelAnimatedView by lazy { findView(R.id.fragment_barcode_search_sight) as TalrerelAnimatedView }
    }

    private val detectionProcessor = DetectionProcessor()
    var cameraSource: CameraSource? = null
    private var controller: BarcodesController? = null

    override fun createContentHolder(view: View) = ViewHolder(view)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This must come after super.onAttach, which is where the base class stores the activity
        // controller. The cast throws if the screen found for BARCODES is not a
        // BarcodesController.
        controller = getController().findScreen(ScreenHost.Destination.BARCODES) as BarcodesController
        if (!controller!!.isReady) {
            controller!!.init()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val view = inflateView(inflater, group, bundle, R.layout.fragment_barcode)

        runOnView { holder ->
            holder.preview.setBackgroundColor(0)
            holder.sight.painter =
                    TalrerelAnimatedView.CornerPainter(
                            holder.resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_size),
                            holder.resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness),
                    )
            // Inside runOnView, so the detector and camera source are built only when inflateView
            // above created the holder. By this point onAttach has already set controller.
            setUpCameraSource()
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the processor from the controller before the camera is released.
        detectionProcessor.controller = null
        runOnView(BarCodeCameraReleaseAction)
    }

    override fun onDetach() {
        super.onDetach()
        controller = null
    }

    override fun onPause() {
        super.onPause()
        runOnView(BarCodeCameraStopAction)
    }

    override fun onResume() {
        super.onResume()
        runOnView(BarCodeCameraRestartAction(this))
    }

    private fun setUpCameraSource() {
        val applicationContext = context!!.applicationContext
        detectionProcessor.controller = controller
        val detector = BarcodeDetector.Builder(applicationContext).build()
        // In the Vision API, MultiProcessor asks the given factory, here DetectionProcessor, for
        // one tracker per detected barcode.
        val factory = MultiProcessor.Builder(detectionProcessor).build()
        detector.setProcessor(factory)

        // isOperational is false while the detector's native dependencies are not yet available on
        // the device. In that case only a toast is shown, and the camera source is still built.
        if (!detector.isOperational) {
            Toast.makeText(activity, zzds.b0(this, R.string.error_generic), Toast.LENGTH_SHORT).show()
        }

        cameraSource = CameraSource.Builder(applicationContext, detector)
                .setAutoFocusEnabled(true)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .build()
    }
}
