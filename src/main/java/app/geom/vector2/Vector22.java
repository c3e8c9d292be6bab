/*
 * Mutable 2D float vector whose operations change it in place and return it for chaining.
 * transform applies a 3x3 matrix stored as a flat array.
 */
package app.geom.vector2;

import app.geom.matrix.Matrix32;

public class Vector22 extends Vector2Base<Vector22> {

    public float x;
    public float y;

    public Vector22(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Vector22(Float value) {
        this(value, value);
    }

    public Vector22() {
        this(0F);
    }

    @Override
    public float lengthSquared() {
        return (x * x) + (y * y);
    }

    @Override
    public float distanceSquared(Vector22 other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (dx * dx) + (dy * dy);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a Vector22.
        if (o == null || o.getClass() != Vector22.class) return false;

        Vector22 vector2 = (Vector22) o;

        // Comparing bit patterns makes NaN equal NaN but 0.0 differ from -0.0.
        if (Float.floatToIntBits(x) != Float.floatToIntBits(vector2.x)) return false;
        return Float.floatToIntBits(y) == Float.floatToIntBits(vector2.y);
    }

    public Vector22 add(Vector22 other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }

    public float length() {
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public Vector22 transform(Matrix32 matrix) {
        float[] vals = matrix.values;
        // The array is read column by column: indices 0,1 and 3,4 form the linear part, and 6,7
        // add translation as if the point had a third coordinate of 1.
        float a = vals[0] * x + vals[3] * y + vals[6];
        float b = vals[1] * x + vals[4] * y + vals[7];

        // Both results are computed before either field is written, because b still needs the old
        // x.
        x = a;
        y = b;

        return this;
    }

    public Vector22 scale(float valX) {
        x *= valX;
        y *= valX;
        return this;
    }

    public Vector22 set(Vector22 other) {
        x = other.x;
        y = other.y;

        return this;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
