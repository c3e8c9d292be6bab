/*
 * Turns nine spherical-harmonic lighting coefficients, each a three-component value, into three
 * symmetric 4x4 matrices, one per color channel. Irradiance for a unit normal can then be
 * evaluated as the quadratic form (x, y, z, 1)·M·(x, y, z, 1). Each matrix entry is one of the
 * five constants times one coefficient. The bottom-right entry combines the constant term with
 * part of the zonal second-order term.
 */
package app.render.light;

import app.geom.matrix.Event;
import app.geom.vector3.Vector32;
import engine.collections.InnerArray;

public class SphericalHarmonics {
    /**
     * Index 0 weights coefficients 4, 5, 7 and 8. Index 1 weights coefficients 1 to 3. Indexes 2
     * and 4 both weight coefficient 6, and index 3 weights coefficient 0.
     */
    public static final double[] coefficients = new double[]{0.429043, 0.511664,0.743125, 0.886227, 0.247708};

    // One 16-float matrix each for the x, y and z components
    public final Event[] bands = new Event[3];

    /**
     * color must hold at least nine entries, read at indexes 0 to 8. Each matrix is symmetric, so
     * reading its floats by rows or by columns gives the same matrix. For example, if only
     * color.get(0) is nonzero, as (1, 0, 0), then bands[0] is all zero except its last float,
     * 0.886227. Every normal then gets that same x value, and bands[1] and bands[2] are all zero.
     */
    public SphericalHarmonics(final InnerArray<Vector32> color){
        bands[0] = new Event(new float[]{
            (float) (coefficients[0] * color.get(8).x),
            (float) (coefficients[0] * color.get(4).x),
            (float) (coefficients[0] * color.get(7).x),
            (float) (coefficients[1] * color.get(3).x),
            (float) (coefficients[0] * color.get(4).x),
            (float) (-coefficients[0] * color.get(8).x),
            (float) (coefficients[0] * color.get(5).x),
            (float) (coefficients[1] * color.get(1).x),
            (float) (coefficients[0] * color.get(7).x),
            (float) (coefficients[0] * color.get(5).x),
            (float) (coefficients[2] * color.get(6).x),
            (float) (coefficients[1] * color.get(2).x),
            (float) (coefficients[1] * color.get(3).x),
            (float) (coefficients[1] * color.get(1).x),
            (float) (coefficients[1] * color.get(2).x),
            (float) (coefficients[3]* color.get(0).x - coefficients[4] * color.get(6).x)
        });

        bands[1] = new Event(new float[]{
            (float) (coefficients[0] * color.get(8).y),
            (float) (coefficients[0] * color.get(4).y),
            (float) (coefficients[0] * color.get(7).y),
            (float) (coefficients[1] * color.get(3).y),
            (float) (coefficients[0] * color.get(4).y),
            (float) (-coefficients[0] * color.get(8).y),
            (float) (coefficients[0] * color.get(5).y),
            (float) (coefficients[1] * color.get(1).y),
            (float) (coefficients[0] * color.get(7).y),
            (float) (coefficients[0] * color.get(5).y),
            (float) (coefficients[2] * color.get(6).y),
            (float) (coefficients[1] * color.get(2).y),
            (float) (coefficients[1] * color.get(3).y),
            (float) (coefficients[1] * color.get(1).y),
            (float) (coefficients[1] * color.get(2).y),
            (float) (coefficients[3]* color.get(0).y - coefficients[4] * color.get(6).y)
        });

        bands[2] = new Event(new float[]{
            (float) (coefficients[0] * color.get(8).z),
            (float) (coefficients[0] * color.get(4).z),
            (float) (coefficients[0] * color.get(7).z),
            (float) (coefficients[1] * color.get(3).z),
            (float) (coefficients[0] * color.get(4).z),
            (float) (-coefficients[0] * color.get(8).z),
            (float) (coefficients[0] * color.get(5).z),
            (float) (coefficients[1] * color.get(1).z),
            (float) (coefficients[0] * color.get(7).z),
            (float) (coefficients[0] * color.get(5).z),
            (float) (coefficients[2] * color.get(6).z),
            (float) (coefficients[1] * color.get(2).z),
            (float) (coefficients[1] * color.get(3).z),
            (float) (coefficients[1] * color.get(1).z),
            (float) (coefficients[1] * color.get(2).z),
            (float) (coefficients[3]* color.get(0).z - coefficients[4] * color.get(6).z)
        });
    }
}
