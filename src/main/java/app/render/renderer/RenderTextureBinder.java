/*
 * Forwards every binding call to one libGDX DefaultTextureBinder in least-recently-used mode.
 * Begin and end bracket a batch, bind returns the texture unit used, and the counts report binds
 * and reuses since the last reset.
 */
package app.render.renderer;

import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

/**
 * Binds scene textures to texture units, reusing the least recently used unit when all are taken,
 * so that often used textures stay bound across models.
 */
class RenderTextureBinder implements TextureBinder {
    /**
     * Offset 1 keeps unit 0 out of the binder's pool, so its units start at 1.
     */
    private final DefaultTextureBinder binder = new DefaultTextureBinder(DefaultTextureBinder.LRU, 1);

    @Override
    public void begin() {
        binder.begin();
    }

    @Override
    public void end() {
        binder.end();
    }

    @Override
    public int bind(final TextureDescriptor textureDescriptor) {
        return binder.bind(textureDescriptor);
    }

    @Override
    public int bind(final GLTexture texture) {
        return binder.bind(texture);
    }

    @Override
    public int getBindCount() {
        // Binds count textures newly placed on a unit; reuses count requests for textures already
        // bound.
        return binder.getBindCount();
    }

    @Override
    public int getReuseCount() {
        return binder.getReuseCount();
    }

    @Override
    public void resetCounts() {
        binder.resetCounts();
    }
}
