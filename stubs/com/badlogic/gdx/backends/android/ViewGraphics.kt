// Part of the stand-in for libGDX's Android backend (gdx-backend-android), whose Graphics sits on
// a GLSurfaceView. This one extends gdx-backend-headless's MockGraphics with what the app reads
// from Gdx.graphics: the size of the fragment's view, the display's density and ppi, and the
// frame time, counted on Robolectric's clock (SystemClock) so that idling the looper by 16 ms
// gives a 16 ms frame.
package com.badlogic.gdx.backends.android

import android.os.SystemClock
import android.view.View
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.graphics.GL20

/**
 * Gdx.graphics of an AndroidFragmentApplication: mock GL, the view's size and metrics.
 */
internal class ViewGraphics(
    private val config: AndroidApplicationConfiguration,
    private val gl: GL20,
) : MockGraphics() {
    /** The surface view; its display metrics give density and ppi. */
    var view: View? = null
    /** Size last handed to the listener's resize. */
    var surfaceWidth = 0
        private set
    var surfaceHeight = 0
        private set
    private var frame = -1L
    private var delta = 0f
    private var lastFrameMs = -1L
    private var secondStartMs = 0L
    private var framesThisSecond = 0
    private var fps = 0

    fun setSize(width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
    }

    /** Called at the start of each frame, before runnables and render. */
    fun beginFrame() {
        val now = SystemClock.uptimeMillis()
        // Deltas come in whole milliseconds, since uptimeMillis ticks in milliseconds. The real
        // AndroidGraphics measures frame time with System.nanoTime.
        delta = if (lastFrameMs < 0) 0f else (now - lastFrameMs) / 1000f
        if (lastFrameMs < 0) secondStartMs = now
        lastFrameMs = now
        frame++
        framesThisSecond++
        if (now - secondStartMs >= 1000) {
            fps = framesThisSecond
            framesThisSecond = 0
            secondStartMs = now
        }
    }

    /** After a pause, the first frame's delta is zero rather than the time spent paused. */
    fun resetTime() {
        lastFrameMs = -1L
    }

    private fun metrics() = (view?.resources ?: android.content.res.Resources.getSystem()).displayMetrics

    override fun getGL20(): GL20 = gl
    override fun getWidth(): Int = surfaceWidth
    override fun getHeight(): Int = surfaceHeight
    override fun getBackBufferWidth(): Int = surfaceWidth
    override fun getBackBufferHeight(): Int = surfaceHeight
    override fun getFrameId(): Long = frame
    override fun getDeltaTime(): Float = delta
    override fun getRawDeltaTime(): Float = delta
    override fun getFramesPerSecond(): Int = fps
    override fun getDensity(): Float = metrics().density
    override fun getPpiX(): Float = metrics().xdpi
    override fun getPpiY(): Float = metrics().ydpi
    override fun getPpcX(): Float = metrics().xdpi / 2.54f
    override fun getPpcY(): Float = metrics().ydpi / 2.54f
    override fun getBufferFormat(): Graphics.BufferFormat =
        Graphics.BufferFormat(config.r, config.g, config.b, config.a, config.depth, config.stencil, config.numSamples, false)
}
