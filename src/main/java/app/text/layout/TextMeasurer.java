/*
 * Measures a string's rendered width and height with the target's bitmap font, and separately
 * keeps a size set through a chainable setter.
 */
package app.text.layout;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import app.geom.vector2.Vector22;
import app.graphics.target.ModelTarget;
import app.render.renderer.FontAsset;

public class TextMeasurer {

    public final Vector22 size;
    public String text;
    /** Holds the font used for width calculations. */
    public ModelTarget target = null;

    {
        size = new Vector22(0f);
        text = "";
    }


    public float[] measure() {
        // The target must be set to a FontAsset first; each call builds a fresh layout and returns
        // width then height, ignoring size.
        GlyphLayout layout = new GlyphLayout(((FontAsset) this.target).bitmapFont, this.text);
        return new float[]{layout.width, layout.height};
    }

    public TextMeasurer setSize(float width, float height) {

        size.x = width;
        size.y = height;

        return this;
    }

}
