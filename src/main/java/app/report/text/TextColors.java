/*
 * Holds the colour constants that PoiText reads at draw time. The references are final but the
 * Color2 objects can be changed in place, so changing one changes every icon drawn with it from
 * the next frame on.
 */
package app.report.text;

import app.geom.vector4.Color2;

/**
 * The colours points of interest are drawn in, by state; the app sets them from its theme
 * (ConfigPOIColorCommand), in place, so icons pick the new ones up at their next draw.
 */
public final class TextColors {
    public static final Color2 baseColor = new Color2(1f, 1f, 1f, 1f);
    public static final Color2 hoverColor = new Color2(1f, 0.85f, 0.85f, 0.85f);
    public static final Color2 selectedColor = new Color2(1f, 1f, 0.85f, 0.4f);
    public static final Color2 lockedColor = new Color2(1f, 0.5f, 0.5f, 0.5f);
    public static final Color2 warningColor = new Color2(1f, 1f, 0.6f, 0f);
    public static final Color2 errorColor = new Color2(1f, 1f, 0f, 0f);
    public static final Color2 ghostColor = new Color2(0.5f, 1f, 1f, 1f);
    public static final Color2 highlightColor = new Color2(1f, 0.4f, 0.8f, 1f);

    /**
     * Not instantiable; only the static fields are used.
     */
    private TextColors() {
    }
}
