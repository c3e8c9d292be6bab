/*
 * Wraps a libGDX bitmap font, exposing its glyph scale and releasing it on dispose.
 */
package app.render.renderer;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import app.graphics.target.ModelTarget;

/**
 * A font held by a libGDX {@link BitmapFont}.
 */
public class FontAsset extends ModelTarget {
    public final BitmapFont bitmapFont;

    public FontAsset(final BitmapFont bitmapFont) {
        this.bitmapFont = bitmapFont;
    }

    /** Scales the glyphs drawn from now on; 1 draws them at the size they were rasterised at. */
    public void setScale(final float scale) {
        // The scale lives in the font's data, so every text drawn with this font afterwards uses
        // it until it is set again.
        bitmapFont.getData().setScale(scale);
    }

    @Override
    public void dispose() {
        bitmapFont.dispose();
    }
}
