package app.render;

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
    public RendererQuality quality = RendererQuality.HIGH;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return instance;
    }
}
