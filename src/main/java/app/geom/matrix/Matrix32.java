/*
 * Carries a 2D transform as nine floats that callers edit directly through the shared array.
 */
package app.geom.matrix;

/**
 * Mutable 3x3 matrix for 2D affine transforms, column-major: values[6] and values[7] hold the
 * translation. A new instance is the identity.
 */
public class Matrix32 {

    public final float[] values = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
}
