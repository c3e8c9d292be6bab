package app.render.renderer;

import com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter;

/**
 * Orders a batch's renderables: opaque ones front to back by shader and material, then blended
 * ones back to front, so transparent parts blend over what is behind them.
 */
class RenderableSorter extends DefaultRenderableSorter {
}
