/*
 * Opens the first back-facing camera with the legacy android.hardware.Camera API, sets its picture
 * and preview sizes, focus, antibanding and display orientation, attaches the preview to the
 * holder's texture view, and captures pictures as rotated JPEG files. openCameraDevice fills
 * camera and cameraInfo, which closeCameraDevice, onTemporaryPictureReady and
 * setCameraDisplayOrientation dereference with !!, so it must run first. displayOrientation is
 * written by setCameraDisplayOrientation and read when rotating a captured picture. The nested
 * CameraSize types score supported sizes by aspect-ratio and area distance.
 */
package com.talrerel.quadenix.android.activities.fragments.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.hardware.Camera
import android.view.Surface
import app.base.core.domain.geometry.vectors.Vector2F as FloatPair
import app.base.core.domain.geometry.vectors.Resolution as ImageSize
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.Math.toRadians
import kotlin.math.tan

class CameraFragment : _CameraFragmentBase() {
  /**
   * Clockwise degrees last passed to setDisplayOrientation; also used to rotate each captured
   * bitmap.
   */
  private var displayOrientation: Int = 0
  /**
   * Info of the opened back camera; its sensor orientation feeds setCameraDisplayOrientation.
   */
  private var cameraInfo: Camera.CameraInfo? = null
  private var camera: Camera? = null

  override fun closeCameraDevice() {
    // Throws if no camera is open, including on a second call, since camera is nulled below.
    val camera = camera!!
    camera.stopPreview()
    camera.release()
    this.camera = null
  }

  /**
   * Does nothing when no camera is open; otherwise the preview is stopped around the orientation
   * change and then restarted.
   */
  override fun onRotationChanged(rotation: Int) {
    camera?.let { camera: Camera ->
      camera.stopPreview()
      setCameraDisplayOrientation(rotation)
      camera.startPreview()
    }
  }

  override fun openCameraDevice(width: Int, height: Int) {
    val numberOfCameras = Camera.getNumberOfCameras()
    camera = null
    cameraInfo = null
    // One CameraInfo object is filled for each index, and the loop stops at the first back-facing
    // camera, so the stored cameraInfo describes the opened camera. If none matches, both fields
    // stay null and the next line throws.
    Camera.CameraInfo().run {
      for (i in 0 until numberOfCameras) {
        Camera.getCameraInfo(i, this)
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          camera = Camera.open(i)
          cameraInfo = this
          break
        }
      }
    }
    val camera = camera ?: throw IllegalStateException("Could not find back camera !")

    // Determine displayed surface size for optimal aspect ratio selection.
    val kernelPoint = Point()
    activity!!.windowManager.defaultDisplay.getSize(kernelPoint)
    val screenSize = PictureSize(kernelPoint.x, kernelPoint.y)

    // Compute best suiting picture size
    var optimalPictureSize = PictureSize(camera.parameters.pictureSize)
    var highestResolutionPictureSize = PictureSize(camera.parameters.pictureSize)
    val supportedPictureSizes = camera.parameters.supportedPictureSizes
    for (size in supportedPictureSizes) {
      val candidate = PictureSize(size)
      if (candidate.exceedsLimit()) {
        val candidateAspectDiff = candidate.aspectDifference(screenSize)
        val optimumAspectDiff = optimalPictureSize.aspectDifference(screenSize)
        if (candidateAspectDiff < optimumAspectDiff || (candidateAspectDiff.compareTo(optimumAspectDiff) == 0 && candidate.isLargerArea(
            optimalPictureSize
          ))
        ) {
          optimalPictureSize = candidate
        }
      }
      if (candidate.isLargerArea(highestResolutionPictureSize)) {
        highestResolutionPictureSize = candidate
      }
    }

    // The reported image size is the largest-area picture size, which is also the size set on the
    // camera below.
    val exactImageSize = highestResolutionPictureSize.run {
      ImageSize(width, height)
    }

    // Compute best suiting preview size
    val bestPictureWithBoundedResolution = PreviewSize(highestResolutionPictureSize)
    var optimalPreviewSize = PreviewSize(camera.parameters.previewSize)
    val supportedPreviewSizes = camera.parameters.supportedPreviewSizes
    for (size in supportedPreviewSizes) {
      val candidate = PreviewSize(size)
      if (candidate.exceedsLimit()) {
        val candidateAspectDiff = candidate.aspectDifference(bestPictureWithBoundedResolution)
        val optimumAspectDiff = optimalPreviewSize.aspectDifference(bestPictureWithBoundedResolution)
        if (candidateAspectDiff < optimumAspectDiff || (candidateAspectDiff.compareTo(optimumAspectDiff) == 0 && candidate.areaDifference(
            bestPictureWithBoundedResolution
          ) < optimalPreviewSize.areaDifference(bestPictureWithBoundedResolution))
        ) {
          optimalPreviewSize = candidate
        }
      }
    }

    // Prepare camera parameters.
    camera.parameters.run {
      setPictureSize(
        highestResolutionPictureSize.width,
        highestResolutionPictureSize.height
      )
      val filmSize = FloatPair(0f, 0f)
      val filmDiagonal = FloatPair(0f, 0f)
      var needToSwitchSizeToFitDisplay = false
      // Every branch sets the same preview size; only the flag differs. ROTATION_0 and
      // ROTATION_180 mark the display as needing width and height swapped for the view's aspect
      // ratio. Any other value leaves the flag false.
      when (activity!!.windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_0 -> {
          setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height)
          needToSwitchSizeToFitDisplay = true
        }
        Surface.ROTATION_90 -> {
          setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height)
          needToSwitchSizeToFitDisplay = false
        }
        Surface.ROTATION_180 -> {
          setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height)
          needToSwitchSizeToFitDisplay = true
        }
        Surface.ROTATION_270 -> {
          setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height)
          needToSwitchSizeToFitDisplay = false
        }
      }

      // Set focus mode
      supportedFocusModes.let { focusModes: List<String> ->
        focusMode =
          if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
          else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
          // Autofocus mode
            Camera.Parameters.FOCUS_MODE_AUTO
          else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
            Camera.Parameters.FOCUS_MODE_INFINITY
          else
            focusMode
      }

      // supportedAntibanding may be null, hence the safe call.
      supportedAntibanding?.let { modes: List<String> ->
        // Set anti-banding
        if (modes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
          antibanding = Camera.Parameters.ANTIBANDING_AUTO
        }
      }

      // Determine sensor size.
      filmSize.first = focalLength
      filmSize.second = focalLength
      val horizontalFilmAngle = toRadians(horizontalViewAngle.toDouble()).toFloat()
      val verticalFilmAngle = toRadians(verticalViewAngle.toDouble()).toFloat()
      filmDiagonal.first = tan((horizontalFilmAngle / 2f).toDouble())
        .toFloat() * 2f * filmSize.first
      filmDiagonal.second = tan((verticalFilmAngle / 2f).toDouble())
        .toFloat() * 2f * filmSize.second

      // The edits above apply to this Parameters object, which is handed back to the camera here;
      // the display orientation is set only afterwards.
      camera.parameters = this
      setCameraDisplayOrientation(activity!!.windowManager.defaultDisplay.rotation)

      // Setup surface aspect ratio; the receiver is the camera view holder.
      withContentHolder<CameraViewHolder> {
        // With a 1920x1080 preview at ROTATION_0, the view is given the aspect ratio 1080:1920.
        val aspectRatioFitsTheCamera =
          if (needToSwitchSizeToFitDisplay) Pair(optimalPreviewSize.height, optimalPreviewSize.width)
          else Pair(optimalPreviewSize.width, optimalPreviewSize.height)
        textureView.setAspectRatio(
          aspectRatioFitsTheCamera.first,
          aspectRatioFitsTheCamera.second
        )
        // If attaching the texture fails, specs are reported inside the catch, and the preview
        // start and spec update below still run.
        try {
          this@CameraFragment.camera!!.setPreviewTexture(textureView.surfaceTexture)
        } catch (e: IOException) {
          updateCameraSpecs(exactImageSize, filmSize, filmDiagonal)
        }
      }
      camera.startPreview()
      updateCameraSpecs(exactImageSize, filmSize, filmDiagonal)
    }
  }

  override fun onSurfaceSizeChanged(width: Int, height: Int) {
  }

  /**
   * Takes a picture, rotates it to the display orientation and saves it as JPEG to [temporaryPictureFile].
   */
  override fun onTemporaryPictureReady(temporaryPictureFile: File) {
    // With the shutter and raw callbacks null, only the JPEG callback receives data.
    camera!!.takePicture(
      null, null,
      object : Camera.PictureCallback {
        override fun onPictureTaken(
          bytes: ByteArray, camera: Camera?
        ) {
          startPreview()
          val rot = this@CameraFragment.displayOrientation
          var bitmap: Bitmap? = BitmapFactory
            .decodeByteArray(bytes, 0, bytes.size)
          // A non-zero orientation rotates the decoded bitmap by that many degrees with filtering;
          // at 90, a 4000x3000 image becomes 3000x4000.
          if (rot != 0) {
            bitmap!!.run {
              val matrix = Matrix()
              matrix.postRotate(rot.toFloat())
              bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, width, height, matrix, true)
            }
          }
          temporaryPictureFile.run {
            parentFile?.run {
              // Writes only if decoding gave a bitmap and the parent directory exists or mkdir can
              // create it, which creates a single level. Nothing is written when the file has no
              // parent.
              if (bitmap != null && (exists() || mkdir())) {
                var decodedImage: FileOutputStream? = null
                try {
                  decodedImage = FileOutputStream(temporaryPictureFile)
                  // write the bitmap as JPEG to the file
                  bitmap!!.compress(
                    Bitmap.CompressFormat.JPEG, 85, decodedImage
                  )
                } catch (e: Exception) {
                  e.printStackTrace()
                } finally {
                  try {
                    decodedImage?.close()
                  } catch (e: IOException) {
                    e.printStackTrace()
                  }
                }
              }
            }
          }
          // takePhoto receives the file whether or not it was written.
          takePhoto(temporaryPictureFile)
          this@CameraFragment.camera!!.startPreview()
        }
      }
    )
  }

  fun setCameraDisplayOrientation(rotation: Int) {
    val degreesRotation: Int = when (rotation) {
      Surface.ROTATION_0     -> 0
      Surface.ROTATION_90    -> 90
      Surface.ROTATION_180   -> 180
      Surface.ROTATION_270   -> 270
      else -> 0
    }
    cameraInfo!!.run {
      // Adding 360 keeps the result non-negative before the modulo. A sensor at 90° gives 90 at
      // ROTATION_0 and (90-90+360)%360 = 0 at ROTATION_90.
      displayOrientation = (orientation - degreesRotation + 360) % 360
      camera!!.setDisplayOrientation(displayOrientation)
    }
  }

  /**
   * Width and height as reported by the camera; the derived values are fixed at construction.
   */
  private sealed class CameraSize protected constructor(
      internal val width: Int,
      internal val height: Int
  ) {
    internal val aspectRatio: Float
    internal val area: Long

    init {
      aspectRatio = width.toFloat() / height
      // The product is computed as Int and only then widened to Long.
      area = (width * height).toLong()
    }

    internal fun isLargerArea(pictureSize: CameraSize): Boolean {
      return area > pictureSize.area
    }

    // True when either side reaches the minimum dimension of this kind of size.
    internal fun exceedsLimit(): Boolean {
      return width >= minimumDimension() || height >= minimumDimension()
    }

    internal fun areaDifference(otherPicture: CameraSize): Float {
      // Absolute pixel-count gap, used as a tie-breaker when preview aspect differences are equal.
      return Math.abs(area - otherPicture.area).toFloat()
    }

    internal fun aspectDifference(otherPicture: CameraSize): Float {
      return Math.abs(aspectRatio - otherPicture.aspectRatio)
    }

    internal abstract fun minimumDimension(): Int
  }

  private class PictureSize : CameraSize {
    constructor(size: Camera.Size) : super(size.width, size.height)

    constructor(
        width: Int,
        height: Int
    ) : super(width, height)

    /**
     * A picture size qualifies for aspect matching when either side is at least this value.
     */
    override fun minimumDimension(): Int {
      return 1080
    }
  }

  private class PreviewSize : CameraSize {
    /**
     * Copies a picture size's dimensions so preview candidates can be measured against it.
     */
    constructor(size: CameraSize) : super(size.width, size.height)

    constructor(size: Camera.Size) : super(size.width, size.height)

    /**
     * Preview candidates use the same 1080 threshold as picture sizes.
     */
    override fun minimumDimension(): Int {
      return 1080
    }
  }
}
