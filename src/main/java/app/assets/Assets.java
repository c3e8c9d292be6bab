/*
 * screenDensity is computed once, when the class initializes; if graphics are not up then, it
 * stays DENSITY_ERROR until something assigns the public field.
 */
package app.assets;

import com.badlogic.gdx.Gdx;

import app.ui.picking.ScreenDensity;

/**
 * Engine-wide settings read from the device when the engine classes load.
 */
public final class Assets {

    /**
     * Density class of the screen, which gives the touch tolerance in pixels (clicPrecision);
     * DENSITY_ERROR when no graphics are up yet to read it from.
     */
    public static ScreenDensity screenDensity =
            Gdx.graphics != null ? ScreenDensity.getDensityScreen() : ScreenDensity.DENSITY_ERROR;

    private Assets() {
    }
}
