/*
 * The platform constant both selects each sensor to request and identifies the events received.
 */
package app.capture.flow

/** The device motion sensors the white-page camera samples, with their Android sensor type. */
enum class SensorType(val androidType: Int) {
    GRAVITY(android.hardware.Sensor.TYPE_GRAVITY),
    ACCELEROMETER(android.hardware.Sensor.TYPE_ACCELEROMETER),
    GYROSCOPE(android.hardware.Sensor.TYPE_GYROSCOPE),
}
