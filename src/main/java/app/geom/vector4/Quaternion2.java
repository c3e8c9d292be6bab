/*
 * Rotation quaternion with x, y and z as the vector part and w as the scalar, stored in Vector4
 * fields. setFromAxisAngle builds a unit quaternion from an axis and an angle in radians. The two
 * multiply methods form the Hamilton product with the other factor on the right or on the left,
 * overwriting this.
 */
package app.geom.vector4;

import app.geom.vector3.Vector32;

public class Quaternion2 extends Vector4<Quaternion2> {

    public static final Vector32 ZERO = new Vector32(0);

    public Quaternion2() {
        // Identity rotation.
        super(0f, 0f, 0f, 1f);
    }

    public Quaternion2(Quaternion2 quaternion) {
        super(quaternion.x, quaternion.y, quaternion.z, quaternion.w);
    }

    public Quaternion2(Vector32 axis, Float angle) {
        // Starts zeroed, then is overwritten by setFromAxisAngle.
        super(0f, 0f, 0f, 0f);
        this.setFromAxisAngle(axis, angle);
    }

    public Quaternion2(Float x, Float y, Float z, Float w) {
        super(x, y, z, w);
    }

    // Sets this to this * other.
    public Quaternion2 multiply(Quaternion2 other) {
        return setComponents(
                this.x * other.w + this.w * other.x + this.y * other.z - this.z * other.y,
                this.y * other.w + this.w * other.y + this.z * other.x - this.x * other.z,
                this.z * other.w + this.w * other.z + this.x * other.y - this.y * other.x,
                this.w * other.w - this.x * other.x - this.y * other.y - this.z * other.z
        );
    }

    // Sets this to (qx, qy, qz, qw) * this.
    public Quaternion2 multiplyValues(float qx, float qy, float qz, float qw) {
        return setComponents(
                this.w * qx + this.x * qw + this.z * qy - this.y * qz,
                this.w * qy + this.y * qw + this.x * qz - this.z * qx,
                this.w * qz + this.z * qw + this.y * qx - this.x * qy,
                this.w * qw - this.x * qx - this.y * qy - this.z * qz
        );
    }

    public Quaternion2 setFromAxisAngle(Vector32 axis, float radians) {
        float length = axis.length();

        // A zero axis gives no direction, so the identity is returned.
        if ((length == 0.0f)) return setComponents(0f, 0f, 0f, 1f);
        float norm = 1.0f / length;

        // Wraps the angle into one full turn; a negative angle is folded upward, so −π/2 becomes
        // 3π/2, the same rotation.
        if (radians < 0) {
            radians = (6.2831855f) - ((-radians) % (6.2831855f));
        } else {
            radians = radians % (6.2831855f);
        }


        float rad = radians / 2f;
        // Dividing the sine by the axis length normalises the axis, so axis (0,0,2) with angle π
        // gives (0,0,1,≈0).
        float sin = (float) Math.sin(rad) * norm;
        float cos = (float) Math.cos(rad);

        this.setComponents(axis.x * sin, axis.y * sin, axis.z * sin, cos);

        // Rescales the result to unit length.
        float n = (float) Math.sqrt(this.lengthSquared());
        if (n != 0.0F) {
            setComponents(this.x / n, this.y / n, this.z / n, this.w / n);
        }

        return this;
    }

    @Override
    public String toString() {
        return "[" + x + ";" + y + ";" + z + ";" + w + "]\n";

    }
}
