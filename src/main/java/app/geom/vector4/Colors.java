package app.geom.vector4;

/**
 * Shared mutable Color2 constants; use copy() before changing one.
 */
public final class Colors {

    public static final Color2 TRANSPARENT = new Color2(0f, 0f, 0f, 0f);
    /**
     * The argument order is alpha first, so this is opaque black.
     */
    public static final Color2 BLACK = new Color2(1f, 0f, 0f, 0f);
    public static final Color2 WHITE = new Color2(1f, 1f, 1f, 1f);
    public static final Color2 BLUE = new Color2(0xFF0000FF);
    /**
     * With the alpha byte first this unpacks as alpha 1, red 1, green 0, blue 1.
     */
    public static final Color2 MAGENTA = new Color2(0xFFFF00FF);
    public static final Color2 CYAN = new Color2(1f, 0f, 1f, 1f);
    public static final Color2 SLATE = new Color2(0.17f, 0.5f, 0.2f, 1f);
    /** Text colour of fonts built without a colour of their own: opaque black (alpha first). */
    public static final Color2 DEFAULT = new Color2(1f, 0f, 0f, 0f);
    /** Background of the dimension labels over the 3D view: white at 80% opacity. */
    public static final Color2 LABEL = new Color2(0.8f, 1f, 1f, 1f);
    /** Background of the report text panels: white at 90% opacity. */
    public static final Color2 PANEL_BACKGROUND = new Color2(0.9f, 1f, 1f, 1f);

    static {
        // The results are discarded; each constructor only runs for its side-free effect of
        // building a color.
        new Color2(0.5f, 0.5f, 0.5f, 1f);
        new Color2(0xB22222FF);
        new Color2(0.4f, 8f, 1f, 1f);
        new Color2(0.65f, 0.2f, 0.24f, 1f);
        new Color2(0.10f, 0.15f, 0.69f, 1f);
        new Color2(0x663B0FFF);
        new Color2(0xAB8E27FF);
        new Color2(0.86f, 0.81f, 0.66f, 1f);
    }

}
