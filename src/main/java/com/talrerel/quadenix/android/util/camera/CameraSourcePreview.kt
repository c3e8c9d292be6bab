/*
 * Hosts a SurfaceView that shows a camera preview and sizes it to the camera's aspect ratio.
 * Starting needs startRequested set by the caller, with cameraSource assigned, and surfaceReady
 * set by the surface callback. startIfReady is tried both when the surface is created and on every
 * layout, so whichever comes last triggers the start. After the start, the preview size is stored
 * and a new layout pass scales the child to the view.
 */
package com.talrerel.quadenix.android.util.camera

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.annotation.RequiresPermission
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.CameraSource
import java.io.IOException

class CameraSourcePreview(
    context: Context,
    attrs: AttributeSet,
) : ViewGroup(context, attrs) {
    val surfaceView: SurfaceView = SurfaceView(context)
    /**
     * Cleared after a successful start, so later layouts don't start the camera again.
     */
    var startRequested: Boolean = false
    var surfaceReady: Boolean = false
    var cameraSource: CameraSource? = null
    var previewSize: Size? = null

    //region Lifecycle
    init {
        this.surfaceView.holder.addCallback(SurfaceCallback())
        this.addView(this.surfaceView)
    }
    //endregion

    //region Public
    @RequiresPermission(Manifest.permission.CAMERA)
    fun startIfReady() {
        if (this.startRequested && this.surfaceReady) {
            // Throws if cameraSource is null while both flags are true. The IOException or
            // SecurityException that start may throw is logged by the callers in this class.
            this.cameraSource!!.start(this.surfaceView.holder)
            this.previewSize = this.cameraSource!!.previewSize
            this.startRequested = false
            this.requestLayout()
        }
    }
    //endregion

    //region Overrides
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Used as a 4:3 fallback ratio until a camera has started and previewSize is known.
        var previewWidth = 320
        var previewHeight = 240
        this.previewSize?.let { previewWidth = it.width; previewHeight = it.height }

        // swap width and height sizes when in portrait
        if (isPortraitMode) {
            val tmp = previewWidth
            previewWidth = previewHeight
            previewHeight = tmp
        }
        val viewWidth = right - left
        val viewHeight = bottom - top

        // Computes height and width for potentially doing fit width.
        var childWidth = viewWidth
        // Fit width first. For a 1080x1920 view with a 640x480 preview swapped to 480x640, this
        // gives 1080/480*640 = 1440, which is under 1920. So fit height is used: 1920/640*480 =
        // 1440 wide by 1920 high, and the part past the right edge is cut off.
        var childHeight = (viewWidth / previewWidth.toFloat() * previewHeight).toInt()

        // If the fit width height does not fill the view, does fit height instead.
        if (childHeight < viewHeight) {
            childWidth = (viewHeight / previewHeight.toFloat() * previewWidth).toInt()
            childHeight = viewHeight
        }
        for (i in 0 until this.childCount) {
            this.getChildAt(i).layout(0, 0, childWidth, childHeight)
        }
        try {
            // Needed because layout may be the last event before both flags are true. The
            // requestLayout after a start brings one more pass, in which startRequested is already
            // false.
            this.startIfReady()
        } catch (se: SecurityException) {
            Log.e(TAG, "Do not have permission to start the camera", se)
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }
    }

    private val isPortraitMode: Boolean
        @Suppress("DEPRECATION")
        get() {
            val orientation = getResources().getConfiguration().orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true
            }
            Log.d(TAG, "isPortraitMode returning false by default")
            return false
        }
    //endregion

    //region SurfaceCallback
    inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceReady = true
            try {
                startIfReady()
            } catch (se: SecurityException) {
                Log.e(TAG, "Do not have permission to start the camera", se)
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            surfaceReady = false
        }

        override fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int,
        ) {}
    }
    //endregion

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
