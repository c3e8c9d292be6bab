/*
 * Owns an optional cube map and disposes of it.
 */
package app.render.light;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.utils.Disposable;

/**
 * The environment models are lit and reflected with: a cube map, or none.
 */
public class CubemapAsset implements Disposable {
    public Cubemap cubemap;

    public CubemapAsset(final Cubemap cubemap) {
        this.cubemap = cubemap;
    }

    @Override
    public void dispose() {
        // Checked for null and then cleared, so disposing twice, or with no cube map, does
        // nothing.
        if (cubemap != null) cubemap.dispose();
        cubemap = null;
    }
}
