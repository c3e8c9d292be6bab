package app.report.text;

import app.geom.vector4.Color2;

/**
 * Colours of the points of interest and their labels, by state (base, hover, selected...); the app
 * sets them from its theme through ConfigPOIColorCommand. Components are alpha first.
 */
public final class TextColors {

    public static final Color2 baseColor = new Color2(1f, 1f, 1f, 1f);
    public static final Color2 hoverColor = new Color2(1f, 0.9f, 0.9f, 0.9f);
    public static final Color2 selectedColor = new Color2(1f, 0.2f, 0.6f, 1f);
    public static final Color2 lockedColor = new Color2(1f, 0.5f, 0.5f, 0.5f);
    public static final Color2 warningColor = new Color2(1f, 1f, 0.6f, 0f);
    public static final Color2 errorColor = new Color2(1f, 0.9f, 0.1f, 0.1f);
    public static final Color2 ghostColor = new Color2(0.5f, 1f, 1f, 1f);
    public static final Color2 highlightColor = new Color2(1f, 0.388f, 0.925f, 0.329f);

    private TextColors() {
    }
}
