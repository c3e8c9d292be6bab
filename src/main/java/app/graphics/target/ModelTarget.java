/*
 * Abstract base for the fonts the overlay draws text with; implementations are Disposable, and
 * FontLoader returns one per loaded spec. FontSpec is a plain mutable value read by FontLoader,
 * where a null colour means the generator's default and the shadow offsets count only with a
 * shadow colour.
 */
package app.graphics.target;

import com.badlogic.gdx.utils.Disposable;

import app.geom.vector4.Color2;

/**
 * A font made ready to draw text with, as a {@link FontSpec} asked for.
 */
public abstract class ModelTarget implements Disposable {

    /**
     * How a font is rasterised: its size in pixels, colour, outline (border) and drop shadow.
     */
    public static class FontSpec {
        public int size = 16;
        public Color2 color;
        public float borderWidth;
        public Color2 borderColor;
        /** Straight (not rounded) outline corners. */
        public boolean borderStraight;
        public int shadowOffsetX;
        public int shadowOffsetY;
        public Color2 shadowColor;

        /**
         * Sets all eight fields at once, nulls included, so the size default of 16 applies only to
         * specs built with new.
         */
        public static FontSpec create(final int size, final Color2 color, final float borderWidth, final Color2 borderColor,
                                      final boolean borderStraight, final int shadowOffsetX, final int shadowOffsetY,
                                      final Color2 shadowColor) {
            final FontSpec spec = new FontSpec();
            spec.size = size;
            spec.color = color;
            spec.borderWidth = borderWidth;
            spec.borderColor = borderColor;
            spec.borderStraight = borderStraight;
            spec.shadowOffsetX = shadowOffsetX;
            spec.shadowOffsetY = shadowOffsetY;
            spec.shadowColor = shadowColor;
            return spec;
        }
    }
}
