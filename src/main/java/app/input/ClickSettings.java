/*
 * Caches the surface size at construction and on each refresh, so readers get the last values read
 * rather than live ones.
 */
package app.input;

import com.badlogic.gdx.Gdx;

/**
 * Size of the drawing surface in pixels, as touch and click positions are measured against it
 * (for example to flip y to a bottom-left origin). refresh reads it again after a resize.
 */
public class ClickSettings {

    private float width;
    private float height;

    public ClickSettings() {
        refresh();
    }

    /**
     * Reads the surface size again; without a running application it is left at 0 by 0.
     */
    public void refresh() {
        // Before the application starts Gdx.graphics is null; a later refresh then keeps the older
        // values rather than zeroing them.
        if (Gdx.graphics != null) {
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The longer side of the surface, which sizes drawn details alike in portrait and landscape.
     */
    public float getBaseSize() {
        // For example 1080 by 1920 gives 1920 in either orientation.
        return Math.max(width, height);
    }
}
