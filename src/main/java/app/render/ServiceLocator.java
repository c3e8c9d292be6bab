package app.render;

/**
 * Render-wide choices of the engine.
 */
public final class ServiceLocator {

    /** How much the shaders do per pixel; the user picks it in the settings, HIGH by default. */
    public enum RendererQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    private ServiceLocator() {
    }
}
