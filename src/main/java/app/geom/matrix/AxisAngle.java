/*
 * toMatrix builds its quaternion from its arguments alone, not from the instance's own components.
 */
package app.geom.matrix;

import app.geom.vector3.Vector32;
import app.geom.vector4.Quaternion2;

/**
 * Shared rotation built from an axis and an angle in radians; INSTANCE is reused by every caller,
 * so its value only holds until the next call.
 */
public class AxisAngle extends Quaternion2 {

    public static final AxisAngle INSTANCE = new AxisAngle();

    /**
     * A new rotation matrix of angle radians about axis.
     */
    public Event toMatrix(Vector32 axis, float radians) {
        // Each call makes a fresh quaternion and matrix, so the returned matrix belongs to the
        // caller.
        return new Event().setRotation(new Quaternion2(axis, radians));
    }
}
