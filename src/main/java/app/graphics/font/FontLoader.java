/*
 * Builds a FreeType generator over the font file, copies the spec into its parameters, generates
 * one BitmapFont and wraps it in a FontAsset returned as the ModelTarget. A null colour leaves the
 * generator's own default in place. The generator is disposed whether generation succeeds or
 * fails, while the generated font lives on in the returned asset, which is Disposable.
 */
package app.graphics.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import app.geom.vector4.Color2;
import app.graphics.target.ModelTarget;
import app.render.renderer.FontAsset;

/**
 * Rasterises TrueType fonts of the app's assets into fonts the overlay draws text with, as a
 * {@link ModelTarget.FontSpec} asks: size, colour, outline and drop shadow.
 */
public class FontLoader {

    /** Loads the font file at path (an internal asset) for the given spec. */
    public ModelTarget load(final String path, final ModelTarget.FontSpec spec) {
        final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(path));
        try {
            final FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = spec.size;
            if (spec.color != null) {
                parameter.color = toColor(spec.color);
            }
            // Copied as is; with FontSpec's default of 0 no outline is drawn, whatever the border
            // colour.
            parameter.borderWidth = spec.borderWidth;
            if (spec.borderColor != null) {
                parameter.borderColor = toColor(spec.borderColor);
            }
            parameter.borderStraight = spec.borderStraight;
            // A shadow is drawn only when it has a colour; offsets of -1 with no colour mean none.
            if (spec.shadowColor != null) {
                parameter.shadowOffsetX = spec.shadowOffsetX;
                parameter.shadowOffsetY = spec.shadowOffsetY;
                parameter.shadowColor = toColor(spec.shadowColor);
            }
            // A failure here still disposes the generator through finally; the constructor above
            // runs before the try, so if it fails there is nothing to dispose.
            final BitmapFont font = generator.generateFont(parameter);
            return new FontAsset(font);
        } finally {
            generator.dispose();
        }
    }

    private static Color toColor(final Color2 color) {
        // A fresh libGDX Color on each call, taking the four channels in the same order.
        return new Color(color.red, color.green, color.blue, color.alpha);
    }
}
