/*
 * Collects readings from its sampler into two samples. Gyroscope readings go to gyroReading, and
 * everything else, including an accelerometer standing in for gravity, goes to gravityReading.
 * reset installs new objects, so anyone still holding the old samples keeps their last values.
 */
package app.capture.flow

/**
 * Keeps the latest gravity and gyroscope readings of the white-page camera, fed by its
 * [sensorManager]; a gravity reading may come from the accelerometer when the device has no
 * gravity sensor.
 */
class SensorHub {
    /** The sampler in use; an idle one with no active sensors after [reset]. */
    var sensorManager: SensorSampler = SensorSampler(null, this)

    var gravityReading = SensorSample()
    var gyroReading = SensorSample()

    /** Stores a reading from [type]. */
    fun onReading(type: SensorType, x: Float, y: Float, z: Float, timestamp: Long) {
        val sample = if (type == SensorType.GYROSCOPE) gyroReading else gravityReading
        // The values go into the existing matrix, so holders of this sample see them change.
        sample.a.set(0, 0, x.toDouble())
        sample.a.set(1, 0, y.toDouble())
        sample.a.set(2, 0, z.toDouble())
        sample.timestamp = timestamp
    }

    /** Stops the sampler and drops the readings, so no stale value is read later. */
    fun reset() {
        sensorManager.stop()
        sensorManager = SensorSampler(null, this)
        gravityReading = SensorSample()
        gyroReading = SensorSample()
    }
}
