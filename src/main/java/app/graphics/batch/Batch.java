/*
 * Abstract 2D overlay drawer: subclasses supply the begin and end pairs, texture and text drawing,
 * and the float setColor. Callers pass screen-pixel positions and sizes; text needs a font already
 * made ready as a ModelTarget.
 */
package app.graphics.batch;

import app.geom.vector4.Color2;
import app.graphics.target.ModelTarget;
import app.render.texture.LoadedTexture;

/**
 * Draws the 2D overlay over the 3D view: filled shapes, textures and text, in screen pixels.
 * Shapes are drawn between beginShapes and endShapes, textures and text between beginSprites and
 * endSprites.
 */
public abstract class Batch {

    public abstract void beginShapes();

    public abstract void endShapes();

    public abstract void beginSprites();

    public abstract void endSprites();

    public abstract void drawTexture(LoadedTexture texture, float x, float y, float w, float h);

    public abstract void drawText(ModelTarget prepared, String text, float x, float y);

    public abstract void setColor(float r, float g, float b, float a);

    /**
     * Spreads the colour's four channels into the abstract float setter, so subclasses implement
     * only that one.
     */
    public void setColor(final Color2 color) {
        setColor(color.red, color.green, color.blue, color.alpha);
    }
}
