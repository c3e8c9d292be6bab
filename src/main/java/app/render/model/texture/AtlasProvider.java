package app.render.model.texture;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import app.render.attribute.AssetDescriptor2;

/**
 * A loaded texture asset with the descriptor it was loaded (or made) under; regions of it are cut
 * with texture coordinates.
 */
public class AtlasProvider implements Disposable {
    public final AssetDescriptor2 descriptor;
    public final Texture texture;

    public AtlasProvider(final AssetDescriptor2 descriptor, final Texture texture) {
        this.descriptor = descriptor;
        this.texture = texture;
    }

    @Override
    public void dispose() {
        texture.dispose();
    }
}
