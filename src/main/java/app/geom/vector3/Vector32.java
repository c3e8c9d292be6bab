/*
 * Mutable 3D float vector whose arithmetic, cross product, normalisation, 4x4 transforms and
 * rotations overwrite the receiver and return it for chaining. Rotation by an axis and degrees
 * goes through the shared static TMP_MATRIX. Rotation by a quaternion builds a temporary conjugate
 * and applies two quaternion products.
 */
package app.geom.vector3;

import app.geom.vector2.Vector22;
import app.geom.vector4.Quaternion2;
import app.geom.matrix.AxisAngle;
import app.geom.matrix.Event;

public class Vector32 extends Vector3Base<Vector32> {

    public static final Vector32 UNIT_X = new Vector32(1, 0, 0);
    public static final Vector32 UNIT_Y = new Vector32(0, 1, 0);
    public static final Vector32 UNIT_Z = new Vector32(0, 0, 1);

    /**
     * Shared scratch matrix for rotate(axis, angle); every call overwrites it, so its contents
     * hold only during that call.
     */
    public static final Event TMP_MATRIX = new Event();

    public float x;
    public float y;
    public float z;

    public Vector32(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector32(float x) {
        this(x, x, x);
    }

    public Vector32() {
        this(0);
    }

    public Vector32(Vector22 v, float z) {
        this.set(v.x, v.y, z);
    }

    public Vector32(Vector32 v) {
        this.copyFrom(v);
    }

    public static float lengthOf(float x, float y, float z) {
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }

    @Override
    public float lengthSquared() {
        return (x * x) + (y * y) + (z * z);
    }

    @Override
    public Vector32 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public float distanceSquared(Vector32 other) {
        return distanceSquaredTo(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match; comparing float bits makes NaN equal NaN and 0.0 differ
        // from -0.0.
        if (o == null || o.getClass() != Vector32.class) return false;

        Vector32 vector3 = (Vector32) o;

        if (Float.floatToIntBits(x) != Float.floatToIntBits(vector3.x)) return false;
        if (Float.floatToIntBits(y) != Float.floatToIntBits(vector3.y)) return false;
        return Float.floatToIntBits(z) == Float.floatToIntBits(vector3.z);
    }

    public Vector32 add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Vector32 add(Vector32 other) {
        return add(other.x, other.y, other.z);
    }

    public Vector32 cross(Vector32 other) {
        // Replaces this with this × other, with all three terms computed from the old values
        // before any assignment; (1,0,0) × (0,1,0) gives (0,0,1).
        return setComponents(
                (y * other.z) - (z * other.y),
                (z * other.x) - (x * other.z),
                (x * other.y) - (y * other.x)
        );
    }

    public float dot(Vector32 other) {
        return (x * other.x) + (y * other.y) + (z * other.z);
    }

    public float distanceSquaredTo(Vector32 v) {
        float dx = v.x - x;
        float dy = v.y - y;
        float dz = v.z - z;
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    public float[] toArray() {
        return new float[]{x, y, z};
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public Vector32 transform(Event matrix) {
        // Treats the matrix as column-major 4x4: x, y and z multiply columns 0–2, and values 12–14
        // add translation as if w were 1. Locals hold the results so the old fields stay in use
        // until setComponents.
        float x = this.x * matrix.values[0] + this.y * matrix.values[4] + this.z * matrix.values[8] + matrix.values[12];
        float y = this.x * matrix.values[1] + this.y * matrix.values[5] + this.z * matrix.values[9] + matrix.values[13];
        float z = this.x * matrix.values[2] + this.y * matrix.values[6] + this.z * matrix.values[10] + matrix.values[14];
        return setComponents(x, y, z);
    }

    public Vector32 normalize() {
        float l = length();
        // A zero vector is left unchanged instead of dividing by zero; otherwise (3,0,4) becomes
        // (0.6,0,0.8).
        if (l != 0.0f)
            setComponents(x / l, y / l, z / l);
        return this;
    }

    public Vector32 rotate(Vector32 axis, float angle) {
        // degrees to radians
        angle *= 0.017453292f;

        // A zero angle loads the identity matrix, so transform then leaves the vector as it is.
        if (angle == 0.0f) {
            TMP_MATRIX.setIdentity();
        } else {
            TMP_MATRIX.setRotation(AxisAngle.INSTANCE.setFromAxisAngle(axis, angle));
        }
        transform(TMP_MATRIX);
        return this;
    }

    public Vector32 scale(float val) {
        return setComponents(x * val, y * val, z * val);
    }

    public Vector32 setComponents(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector32 copyFrom(Vector32 v) {
        return setComponents(v.x, v.y, v.z);
    }

    public Vector32 subtract(float x, float y, float z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    @Override
    public String toString() {
        return "( " + x + " ; " + y + " ; " + z + " )";
    }

    public Vector32 subtract(Vector32 subtrahend) {
        return subtract(subtrahend.x, subtrahend.y, subtrahend.z);
    }

    // Computes rot * v * conjugate(rot).
    public Vector32 rotate(Quaternion2 rot) {
        // Copy of rot with its vector part negated, which is its conjugate; rot itself is not
        // modified.
        Quaternion2 tmp = new Quaternion2(rot);
        tmp.x = -tmp.x;
        tmp.y = -tmp.y;
        tmp.z = -tmp.z;
        // multiplyValues multiplies from the left, so this step gives v·conj(rot) with v as a pure
        // quaternion (w = 0), and the next step gives rot·v·conj(rot).
        tmp.multiplyValues(x, y, z, 0.0f);
        tmp.multiplyValues(rot.x, rot.y, rot.z, rot.w);

        // Only the vector part is kept; the vector's length is preserved when rot has unit length.
        return setComponents(tmp.x, tmp.y, tmp.z);
    }
}
