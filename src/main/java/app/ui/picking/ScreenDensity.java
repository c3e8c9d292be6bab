/*
 * Maps the platform's reported screen density to a bucket carrying a click tolerance in pixels,
 * from 5 at the lowest density up to 30.
 */
package app.ui.picking;

import com.badlogic.gdx.Gdx;

public enum ScreenDensity {
    DENSITY_0_75(5),
    DENSITY_1(10),
    DENSITY_1_5(15),
    DENSITY_2(20),
    DENSITY_3(30),
    DENSITY_4(30),
    DENSITY_ERROR(5);

    public static ScreenDensity getDensityScreen() {
        final float density = Gdx.graphics.getDensity();
        // Each threshold is an inclusive upper bound, so 1.2 falls to DENSITY_1_5 with precision
        // 15. Anything above 3, and NaN, ends at DENSITY_4, and this method never returns
        // DENSITY_ERROR.
        if ( density <= 0.75f ) { return DENSITY_0_75; }
        if ( density <= 1f ) { return DENSITY_1; }
        if ( density <= 1.5f ) { return DENSITY_1_5; }
        if ( density <= 2f ) { return DENSITY_2; }
        if ( density <= 3f ) { return DENSITY_3; }
        return DENSITY_4;
    }

    public static float getDensityValue() {
        return Gdx.graphics.getDensity();
    }

    public final int clicPrecision;

    ScreenDensity(final int clicPrecision) {
        this.clicPrecision = clicPrecision;
    }
}
