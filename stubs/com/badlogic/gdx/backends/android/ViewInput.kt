// Part of the stand-in for libGDX's Android backend (gdx-backend-android), whose Input reads a
// GLSurfaceView's touch events. This one extends gdx-backend-headless's MockInput (no keys,
// sensors or keyboard here) with the touches of the fragment's view: their state for
// Gdx.input.isTouched/getX/getY/isButtonPressed, and touchDown/touchDragged/touchUp to the
// InputProcessor the app sets. Events are delivered as they arrive, on the main looper, which is
// also the thread that renders here.
package com.badlogic.gdx.backends.android

import android.view.MotionEvent
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.headless.mock.input.MockInput

/**
 * Gdx.input of an AndroidFragmentApplication: touches of its view, in view (screen) pixels,
 * each finger in the first free pointer slot.
 */
internal class ViewInput : MockInput() {
    private val ids = IntArray(MAX_POINTERS) { -1 }
    private val xs = IntArray(MAX_POINTERS)
    private val ys = IntArray(MAX_POINTERS)
    private val deltaXs = IntArray(MAX_POINTERS)
    private val deltaYs = IntArray(MAX_POINTERS)
    private val pressures = FloatArray(MAX_POINTERS)
    private var touchedAny = false
    private var justTouched = false
    private var eventTimeNanos = 0L
    private var processor: InputProcessor? = null

    fun onTouch(event: MotionEvent) {
        // The stamp is the event's uptime in whole milliseconds, scaled to nanoseconds.
        // AndroidInput instead stamps each event with System.nanoTime when it receives it.
        eventTimeNanos = event.eventTime * 1_000_000L
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                val slot = ids.indexOf(-1)
                if (slot < 0) return
                ids[slot] = event.getPointerId(index)
                move(slot, event, index)
                deltaXs[slot] = 0
                deltaYs[slot] = 0
                justTouched = true
                // touchDown reaches the processor inside onTouch, before the next frame starts.
                // AndroidInput queues events and hands them over at the start of a frame.
                processor?.touchDown(xs[slot], ys[slot], slot, Input.Buttons.LEFT)
            }
            MotionEvent.ACTION_MOVE -> for (index in 0 until event.pointerCount) {
                val slot = ids.indexOf(event.getPointerId(index))
                if (slot < 0) continue
                move(slot, event, index)
                processor?.touchDragged(xs[slot], ys[slot], slot)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val index = event.actionIndex
                val slot = ids.indexOf(event.getPointerId(index))
                if (slot < 0) return
                move(slot, event, index)
                release(slot)
                processor?.touchUp(xs[slot], ys[slot], slot, Input.Buttons.LEFT)
            }
            MotionEvent.ACTION_CANCEL -> for (slot in 0 until MAX_POINTERS) {
                if (ids[slot] < 0) continue
                release(slot)
                processor?.touchCancelled(xs[slot], ys[slot], slot, Input.Buttons.LEFT)
            }
        }
        touchedAny = ids.any { it >= 0 }
    }

    private fun move(slot: Int, event: MotionEvent, index: Int) {
        val x = event.getX(index).toInt()
        val y = event.getY(index).toInt()
        deltaXs[slot] = x - xs[slot]
        deltaYs[slot] = y - ys[slot]
        xs[slot] = x
        ys[slot] = y
        pressures[slot] = event.getPressure(index)
    }

    private fun release(slot: Int) {
        ids[slot] = -1
        pressures[slot] = 0f
    }

    /** justTouched holds for the frame that follows a touch down. */
    fun endFrame() {
        justTouched = false
    }

    override fun getMaxPointers(): Int = MAX_POINTERS
    override fun getX(): Int = xs[0]
    override fun getX(pointer: Int): Int = xs[pointer]
    override fun getY(): Int = ys[0]
    override fun getY(pointer: Int): Int = ys[pointer]
    override fun getDeltaX(): Int = deltaXs[0]
    override fun getDeltaX(pointer: Int): Int = deltaXs[pointer]
    override fun getDeltaY(): Int = deltaYs[0]
    override fun getDeltaY(pointer: Int): Int = deltaYs[pointer]
    override fun isTouched(): Boolean = touchedAny
    override fun isTouched(pointer: Int): Boolean = ids[pointer] >= 0
    override fun justTouched(): Boolean = justTouched
    override fun getPressure(): Float = pressures[0]
    override fun getPressure(pointer: Int): Float = pressures[pointer]
    // A finger is the left button, as on a device.
    override fun isButtonPressed(button: Int): Boolean = button == Input.Buttons.LEFT && touchedAny
    override fun isButtonJustPressed(button: Int): Boolean = button == Input.Buttons.LEFT && justTouched
    override fun getCurrentEventTime(): Long = eventTimeNanos
    /**
     * Only the multitouch screen is reported. AndroidInput also reports the accelerometer,
     * compass, keyboard and other peripherals when the device has them.
     */
    override fun isPeripheralAvailable(peripheral: Input.Peripheral): Boolean = peripheral == Input.Peripheral.MultitouchScreen
    override fun setInputProcessor(processor: InputProcessor?) {
        this.processor = processor
    }
    override fun getInputProcessor(): InputProcessor? = processor

    private companion object {
        const val MAX_POINTERS = 20
    }
}
