/*
 * Holds the single texture used to shade the edges of a panel, with a side marker for each edge.
 */
package app.render.model.scene.ao;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

/**
 * The ambient occlusion shading of a panel's edges: one texture of the darkening along an edge,
 * shared by every edge of the panel, each edge taking it for the side of the panel it is on.
 */
public class AoTexture implements Disposable {

    /** The side of the panel an edge is on. */
    public enum EdgeSide {
        BOTTOM,
        TOP
    }

    public final Texture texture;

    public AoTexture(final Texture texture) {
        this.texture = texture;
    }

    @Override
    public void dispose() {
        // Releases the GL texture; every edge of the panel shares it, so dispose only once the
        // whole panel is gone.
        texture.dispose();
    }
}
