/*
 * Keeps the frozen frame texture and provides resizeBatch, the projection helper that
 * ShadowRenderer also uses for its batch.
 */
package app.engine.scene.view.gdx.graphics.shadow;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Holds the frozen frame shown behind the scene in freeze and white page modes.
 */
public class TextureHolder {

  /**
   * Frozen frame; null when none is shown.
   */
  public Texture texture;

  /**
   * Sets the batch to draw in pixels over the given area, from the given near plane to 1 like
   * libGDX's default 2D projection.
   */
  public static void resizeBatch(
      final SpriteBatch batch,
      final float x,
      final float y,
      final float width,
      final float height,
      final float near) {
    // setToOrtho2D changes the batch's own matrix in place, and handing it back through
    // setProjectionMatrix lets the batch take up the new projection. E.g. x 0, y 0, width 1080,
    // height 1920 and near 0 put the origin at the bottom left pixel.
    batch.setProjectionMatrix(batch.getProjectionMatrix().setToOrtho2D(x, y, width, height, near, 1f));
  }
}
