/*
 * Wraps the platform SensorManager: start registers this listener at UI rate for each requested
 * type the device has, and onSensorChanged forwards the three axes and the timestamp to the hub.
 * stop unregisters everything. With a null context there is no manager, so start does nothing;
 * that is the idle sampler the hub creates.
 */
package app.capture.flow

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Listens to the requested [types] on the device and hands their readings to [hub].
 * [activeSensors] holds the types the device has and that were started; the accelerometer
 * stands in for a missing gravity sensor.
 */
class SensorSampler(
    context: Context?,
    private val hub: SensorHub,
    vararg val types: SensorType,
) : SensorEventListener {
    private val manager = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    val activeSensors: MutableSet<SensorType> = mutableSetOf()

    /** Registers a listener for each requested sensor the device has. */
    fun start() {
        val m = manager ?: return
        for (type in types) {
            var used = type
            var sensor = m.getDefaultSensor(type.androidType)
            // Only GRAVITY falls back: on a device without it, the accelerometer is registered and
            // recorded as ACCELEROMETER.
            if (sensor == null && type == SensorType.GRAVITY) {
                used = SensorType.ACCELEROMETER
                sensor = m.getDefaultSensor(used.androidType)
            }
            // A sensor counts as active only if its registration succeeded.
            if (sensor != null && m.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)) {
                activeSensors.add(used)
            }
        }
    }

    /** Unregisters every listener. */
    fun stop() {
        manager?.unregisterListener(this)
        activeSensors.clear()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Events are matched back by platform type, so accelerometer events arrive as
        // ACCELEROMETER; unknown types are dropped.
        val type = SensorType.values().firstOrNull { it.androidType == event.sensor.type } ?: return
        hub.onReading(type, event.values[0], event.values[1], event.values[2], event.timestamp)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
