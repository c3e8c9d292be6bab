package app.render;

import app.geom.vector3.Vector32;
import app.render.scene.RenderSettings;

/**
 * Render-wide choices of the engine, one instance for the app.
 */
public final class ServiceLocator {

    /** How much the shaders do per pixel; the user picks it in the settings, HIGH by default. */
    public enum RendererQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    private static final ServiceLocator instance = new ServiceLocator();

    /** The quality shaders are built for from now on. */
    public RendererQuality renderQuality = RendererQuality.HIGH;

    /**
     * The picture settings the user chooses for the 3D view, read by the shaders each frame:
     * contrast and saturation (1 leaves the colours as they are) and the luminosity each colour
     * channel is multiplied by.
     */
    public float contrast = 1f;
    public float saturation = 1f;
    public final Vector32 luminosity = new Vector32(1f);
    /** Direction the scene's main light shines in. */
    public final Vector32 lightDirection = new Vector32(0f, -1f, 0f);

    private ServiceLocator() {
    }

    public static ServiceLocator get() {
        return instance;
    }

    /** Draws the scene's models as the mode says from the next frame on. */
    public static void setRenderMode(final RenderSettings.RenderMode mode) {
        RenderSettings.renderMode = mode;
    }
}
