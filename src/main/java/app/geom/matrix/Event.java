/*
 * Keeps the matrix in a plain 16-float array and does most of its work by handing that array to
 * libGDX's Matrix4, copying results back in place so methods can be chained. The translation
 * getters, getColumn and setScale index the array directly.
 */
package app.geom.matrix;

import app.geom.vector3.Vector32;
import app.geom.vector4.Quaternion2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;

/**
 * Mutable 4x4 transform matrix, column-major like OpenGL: values[12..14] hold the translation.
 * A new instance is the identity.
 */
public class Event {

    /**
     * Index is column * 4 + row, so row 1 of column 3 is values[13], the Y translation.
     */
    public final float[] values = new float[16];

    /**
     * Shared matrix for building a factor before multiply; only use it on the render thread.
     */
    public static final Event scratch = new Event();

    public Event() {
        setIdentity();
    }

    public Event(Event other) {
        set(other);
    }

    /**
     * Copies 16 column-major values (such as a libGDX Matrix4's val).
     */
    public Event(float[] values) {
        // Only the first 16 entries are read; a shorter array makes arraycopy throw.
        System.arraycopy(values, 0, this.values, 0, 16);
    }

    public Event setIdentity() {
        java.util.Arrays.fill(values, 0f);
        values[0] = 1f;
        values[5] = 1f;
        values[10] = 1f;
        values[15] = 1f;
        return this;
    }

    public Event set(Event other) {
        System.arraycopy(other.values, 0, values, 0, 16);
        return this;
    }

    /**
     * Replaces the whole matrix with the pure rotation of the given unit quaternion.
     */
    public Event setRotation(Quaternion2 rotation) {
        // libGDX's Matrix4 has the same column-major layout.
        Matrix4 m = new Matrix4().set(new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w));
        System.arraycopy(m.val, 0, values, 0, 16);
        return this;
    }

    /**
     * Post-multiplies this matrix by other (this = this x other), as libGDX's Matrix4.mul does.
     */
    public Event multiply(Event other) {
        // The static libGDX mul writes the product back into its first array, so values is updated
        // in place and other stays unchanged.
        Matrix4.mul(values, other.values);
        return this;
    }

    /**
     * Post-multiplies this matrix by a translation, so the translation applies before the
     * transform already held.
     */
    public Event translate(float x, float y, float z) {
        // new Matrix4(values) works on a copy, hence the copy back; from the identity,
        // translate(1, 2, 3) leaves 1, 2 and 3 in values[12..14].
        Matrix4 m = new Matrix4(values).translate(x, y, z);
        System.arraycopy(m.val, 0, values, 0, 16);
        return this;
    }

    public float getTranslationX() {
        return values[12];
    }

    public float getTranslationY() {
        return values[13];
    }

    public float getTranslationZ() {
        return values[14];
    }

    /**
     * Writes the scale of this matrix (the lengths of its first three columns) into out.
     */
    public Vector32 setScale(Vector32 out) {
        // A column of (0, 2, 0) gives a scale of 2 on that axis; lengths are never negative, so a
        // mirror shows only in determinant3x3.
        return out.setComponents(
                Vector32.lengthOf(values[0], values[1], values[2]),
                Vector32.lengthOf(values[4], values[5], values[6]),
                Vector32.lengthOf(values[8], values[9], values[10]));
    }

    /**
     * Writes column index (0 to 3) into out, without its fourth row.
     */
    public Vector32 getColumn(int index, Vector32 out) {
        // Index 3 starts at 12 and yields the translation.
        int i = index * 4;
        return out.setComponents(values[i], values[i + 1], values[i + 2]);
    }

    /**
     * Determinant of the upper-left 3x3 part (rotation and scale); negative when an axis is mirrored.
     */
    public float determinant3x3() {
        return new Matrix4(values).det3x3();
    }

    public float determinant() {
        // The full 4x4 determinant, bottom row included.
        return Matrix4.det(values);
    }

    /**
     * Writes the rotation of this matrix into out; normalizeAxes removes a scale first.
     */
    public Quaternion2 extractRotation(Quaternion2 out, boolean normalizeAxes) {
        Quaternion q = new Matrix4(values).getRotation(new Quaternion(), normalizeAxes);
        out.setComponents(q.x, q.y, q.z, q.w);
        return out;
    }
}
