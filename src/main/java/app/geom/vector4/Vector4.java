/*
 * Generic four-float vector that each subclass binds to its own type through C, so setters return
 * the subclass for chaining. It supplies squared length and distance, exact-class equality and
 * component setters.
 */
package app.geom.vector4;

public class Vector4<C extends Vector4<C>> extends Vector4Base<C> {

    public float x;
    public float y;
    public float z;
    public float w;

    public Vector4() {
        this(0, 0, 0, 0);
    }

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    @Override
    public float lengthSquared() {
        return (x * x) + (y * y) + (z * z) + (w * w);
    }

    @Override
    public float distanceSquared(C other) {
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        float dw = other.w - w;

        return (dx * dx) + (dy * dy) + (dz * dz) + (dw * dw);
    }

    @Override
    public C set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        // Unchecked cast, valid when C is the runtime class of this, as with Quaternion2.
        return (C) this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means instances of different subclasses are never equal, even with
        // identical components. Float bits make NaN equal NaN and 0.0 differ from -0.0.
        if (o == null || getClass() != o.getClass()) return false;

        Vector4 vector4 = (Vector4) o;

        if (Float.floatToIntBits(x) != Float.floatToIntBits(vector4.x)) return false;
        if (Float.floatToIntBits(y) != Float.floatToIntBits(vector4.y)) return false;
        if (Float.floatToIntBits(z) != Float.floatToIntBits(vector4.z)) return false;
        return Float.floatToIntBits(w) == Float.floatToIntBits(vector4.w);
    }

    /**
     * Same effect as set.
     */
    public C setComponents(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return (C) this;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + "," + w + ")";
    }
}
