/*
 * Shows a photo center-cropped through Glide and overlays tappable points of interest taken from a
 * PointsAdapter. Loading runs two requests. An untransformed one measures the photo's native size
 * so rebuildShapes can map each point from photo coordinates into view coordinates. A second one
 * displays the photo and marks the view LOADED. The State field orders this against layout: a
 * photo set before the view has a size waits as PENDING until onSizeChanged starts the load, and
 * onDraw paints shapes only once LOADED, styling each by the adapter's pressedId and activeId.
 */
package com.talrerel.quadenix.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObservable
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.renderscript.Float2
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import app.showcase.AdapterChangeObserver
import app.showcase.ImageTapListener
import app.showcase.PhotoPointCallback
import app.showcase.PhotoPointListener
import app.support.AppResources
import app.support.ViewUtils
import android.graphics.Point
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import kotlin.math.ceil
import kotlin.math.max

/**
 * Displays a photo with interactive points of interests
 * @see PhotoPointListener
 */
class InteractiveImageView(
  context: Context,
  attrs: AttributeSet
) : TalrerelImageView(context, attrs), PhotoPointCallback {
  private val adapterObserver = AdapterChangeObserver(this)
  /**
   * Per point id, the shape in view coordinates; rebuilt when the scale or adapter changes and
   * emptied while a new photo loads.
   */
  internal val shapes = mutableMapOf<Int, PointShape>()

  /**
   * Native size of the photo
   */
  private val imageSize = Point(0, 0)

  /**
   * Top-left corner pre-scale offset
   */
  private val imageOffset = Point(0, 0)
  /**
   * View pixels per photo pixel, the larger of the width and height ratios so the photo covers the
   * whole view.
   */
  private var imageScale = 1.0f
  internal val listeners = hashSetOf<PhotoPointListener>()
  private var gestureDetector: GestureDetectorCompat? = null

  private var state: State? = null
  private var photo: Photo? = null
  internal var adapter: PointsAdapter? = null
  internal val drawables = arrayOfNulls<Drawable>(3) // Might be null
  /**
   * Indexed by PointState ordinal, one color per state, filled in init.
   */
  private val paints = arrayOfNulls<Paint>(3)

  private fun clearPressedPoint(): Boolean {
    adapter?.apply {
      pressedId = -1
      this@InteractiveImageView.invalidate()
    }
    return true
  }

  /**
   * Rebuilds every point's shape by translating adapter coordinates by imageOffset and scaling by
   * imageScale, so it depends on loadPhoto having set both, then redraws.
   */
  internal fun rebuildShapes() {
    shapes.clear()

    adapter?.points?.forEach { (id, photoPoint) ->
      val location = photoPoint
      val shape = PointShape()
      // For example, point (1000, 1000) with offset (0, 500) and scale 0.5 lands at (500, 250).
      val centerX = ((location.x - imageOffset.x) * imageScale).toInt()
      val centerY = ((location.y - imageOffset.y) * imageScale).toInt()
      // The first state that has a drawable sizes every shape, whatever state a point is later
      // drawn in.
      val state =
        if (drawables[PointState.NORMAL.ordinal] != null) {
          PointState.NORMAL
        } else if (drawables[PointState.PRESSED.ordinal] != null) {
          PointState.PRESSED
        } else if (drawables[PointState.ACTIVATED.ordinal] != null) {
          PointState.ACTIVATED
        } else {
          null
        }
      val drawable = state?.let { drawables[it.ordinal] }
      // Without any drawable the shape falls back to a 5-pixel square.
      val width = drawable?.intrinsicWidth ?: 5
      val height = drawable?.intrinsicHeight ?: 5
      // Radius is the larger side divided by 1.5, so a 24x24 drawable gets a radius-16 circle
      // whose 32x32 bounds become the hit area, wider than the 24x24 drawable bounds.
      shape.path.addCircle(
        centerX.toFloat(),
        centerY.toFloat(),
        max(height, width) / 1.5f,
        Path.Direction.CW
      )
      shape.path.close()
      shape.bounds.set(
        centerX - width / 2,
        centerY - height / 2,
        centerX + width / 2,
        centerY + height / 2
      )
      val hitArea = RectF()
      shape.path.computeBounds(hitArea, false)
      shape.hitArea.set(
        hitArea.left.toInt(),
        hitArea.top.toInt(),
        hitArea.right.toInt(),
        hitArea.bottom.toInt()
      )

      shapes[id] = shape
    }
    invalidate()
  }

  /**
   * Requires photo to be set; clearing shapes keeps the previous photo's points from drawing over
   * the new one.
   */
  private fun loadPhoto() {
    setBackgroundColor(AppResources.getColorCompat(context, R.color.background))
    shapes.clear()

    // Load untransformed to measure the photo
    val requestManager = Glide.with(context)
    // A separate target measures the photo so the view's own request keeps its center-crop
    // transform.
    requestManager
      .load(photo!!.asDocument())
      .apply(noTransformOptions)
      .into(object : CustomTarget<Drawable>() {

        override fun onResourceReady(
          drawable: Drawable,
          transition: Transition<in Drawable>?
        ) {
          imageSize.x = drawable.intrinsicWidth
          imageSize.y = drawable.intrinsicHeight
          val scale = Float2(1f, 1f).apply {
            x = this@InteractiveImageView.width.toFloat() / imageSize.x
            y = this@InteractiveImageView.height.toFloat() / imageSize.y
          }
          imageScale = maxOf(scale.x, scale.y)
          imageOffset.x = 0
          imageOffset.y = 0
          // The axis with the smaller ratio is cropped, and the offset is half of its hidden part;
          // with ratios 0.5 and 0.25 on a 2000-pixel height, 1000 pixels show and offset.y is 500.
          if (scale.x > scale.y) {
            val imageHeight = ceil(scale.y / scale.x * imageSize.y).toInt()
            imageOffset.y = (imageSize.y - imageHeight) / 2
          } else {
            val imageWidth = ceil(scale.x / scale.y * imageSize.x).toInt()
            imageOffset.x = (imageSize.x - imageWidth) / 2
          }

          rebuildShapes()
        }

        override fun onLoadCleared(placeholder: Drawable?) {}

        override fun onLoadStarted(placeholder: Drawable?) {}
      })

    // Display the photo, preceded by a thumbnail
    Glide.with(context)
      .load(photo!!.asDocument())
      .apply(placeholderOptions)
      .thumbnail(0.1f)
      .listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
          e: GlideException?,
          model: Any,
          target: Target<Drawable>,
          isFirstResource: Boolean
        ): Boolean {
          // A failed load leaves the view sized but not loaded, so onDraw keeps the points hidden.
          state = State.SIZED
          setBackgroundColor(
            AppResources.getColorCompat(
              context,
              R.color.background
            )
          )
          // Returning false lets Glide show the error drawable from placeholderOptions.
          return false
        }

        override fun onResourceReady(
          resource: Drawable,
          model: Any,
          target: Target<Drawable>,
          dataSource: DataSource,
          isFirstResource: Boolean
        ): Boolean {
          state = State.LOADED
          ViewUtils.onImageLoaded(this@InteractiveImageView)
          // Returning false lets Glide still set the drawable on this view.
          return false
        }
      }).into(this@InteractiveImageView)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val adapter = adapter ?: return
    // Measurement can finish before the displayed photo arrives; this keeps points hidden until
    // the photo shows.
    if (state == State.LOADED) {
      for ((id, shape) in shapes) {
        // A point that is both pressed and active draws as pressed, because pressedId is checked
        // first.
        val pointState = when (id) {
          adapter.pressedId -> PointState.PRESSED
          adapter.activeId -> PointState.ACTIVATED
          else -> PointState.NORMAL
        }
        // The state's circle path is filled under its drawable, if one is set.
        paints[pointState.ordinal]?.let { canvas.drawPath(shape.path, it) }
        drawables[pointState.ordinal]?.let {
          it.setBounds(shape.bounds)
          it.draw(canvas)
        }
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Every event reaches the tap detector before press handling.
    gestureDetector!!.onTouchEvent(event)

    when (event.action) {
      // Marks the first shape, in map order, whose hit area contains the touch; a touch on no
      // shape leaves pressedId unchanged.
      MotionEvent.ACTION_DOWN -> {
        val x = event.x
        val y = event.y

        adapter?.apply {
          for ((id, value) in shapes) {
            if (value.hitArea.contains(x.toInt(), y.toInt())) {
              pressedId = id
              this@InteractiveImageView.invalidate()
              break
            }
          }
        }
        // Consuming ACTION_DOWN keeps the following up and cancel events coming to this view.
        return true
      }
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> {
        clearPressedPoint()
        return true
      }
    }

    return super.onTouchEvent(event)
  }

  /**
   * Unregistering from the old adapter first stops it from notifying this view after replacement;
   * notifyChanged then signals the new adapter's observers at once.
   */
  fun setAdapter(adapter: PointsAdapter) {
    this.adapter?.unregisterObserver(adapterObserver)
    this.adapter = adapter
    adapter.registerObserver(adapterObserver)
    this.adapter!!.notifyChanged()
  }

  /**
   * Any size change with a photo present restarts loading, since scale and offset depend on the
   * view's dimensions.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Nothing to reload before a photo was requested
    if (photo == null) {
      state = State.SIZED
    } else {
      state = State.LOADING
      loadPhoto()
    }
  }

  /**
   * An id missing from the adapter, like a null point, clears the active point.
   */
  override fun onPhotoPointSelected(point: PhotoPointOfInformation?) {
    adapter?.apply {
      if (point != null) {
        activatePoint(point.id)
      } else {
        activeId = -1
      }
    }
    invalidate()
  }

  /**
   * Before the view has a size the photo waits as PENDING for onSizeChanged; otherwise it loads
   * right away.
   */
  fun setPhoto(photo: Photo) {
    this.photo = photo
    shapes.clear()

    when (state) {
      State.INIT,
      State.PENDING -> state = State.PENDING
      else -> {
        state = State.LOADING
        loadPhoto()
      }
    }
  }

  enum class State {
    INIT,
    SIZED,
    LOADING,
    PENDING,
    LOADED
  }

  enum class PointState {
    NORMAL,
    PRESSED,
    ACTIVATED
  }

  class PointShape {
    val path = Path()
    val bounds = Rect()
    val hitArea = Rect()
  }

  /**
   * Point data plus highlight ids read by onDraw; -1 means no point, and the insertion-ordered map
   * sets hit-testing order.
   */
  class PointsAdapter : DataSetObservable() {
    val points: MutableMap<Int, PhotoPointOfInformation> = LinkedHashMap()
    var pressedId = -1
    var activeId = -1

    fun activatePoint(id: Int) {
      activeId = if (points.containsKey(id)) {
        id
      } else {
        -1
      }
    }
  }

  companion object {
    /** Rebuilds [view]'s point shapes from its adapter and redraws it (the adapter changed). */
    @JvmStatic
    fun refresh(view: InteractiveImageView) {
      view.rebuildShapes()
      view.invalidate()
    }

    /**
     * Displays at 75% of the target size and shows the error drawable if loading fails.
     */
    private val placeholderOptions = RequestOptions().apply {
      sizeMultiplier(0.75f)
      error(R.drawable.placeholder_photo_error)
    }
    private val noTransformOptions = RequestOptions().apply {
      dontTransform()
    }
  }

  init {
    loadWithRequestManager = true
    scaleType = ImageView.ScaleType.CENTER_CROP

    gestureDetector = GestureDetectorCompat(context, ImageTapListener(this@InteractiveImageView))

    paints[PointState.NORMAL.ordinal] = Paint().apply {
      color = AppResources.getColorCompat(
        context,
        R.color.icons_trend_poi
      ); isAntiAlias = true
    }

    paints[PointState.PRESSED.ordinal] = Paint().apply {
      color = AppResources.getColorCompat(
        context,
        R.color.icons_trend_poi_pressed
      ); isAntiAlias = true
    }

    paints[PointState.ACTIVATED.ordinal] = Paint().apply {
      color = AppResources.getColorCompat(
        context,
        R.color.icons_trend_poi_activated
      ); isAntiAlias = true
    }

    setBackgroundColor(AppResources.getColorCompat(context, R.color.background))

    // A view still without a size waits for onSizeChanged to start any load.
    if (width == 0 || height == 0) {
      state = if (photo != null) State.PENDING else State.INIT
    } else {
      state = State.SIZED
      if (photo != null) {
        loadPhoto()
      }
    }
  }
}
