/*
 * Allocates a width by height RGBA8888 frame buffer at construction, with a depth buffer and a
 * linearly filtered colour texture. It also creates two sprite batches sized to the same pixels.
 * dispose frees all three, and nothing here resizes them after construction.
 */
package app.engine.scene.view.gdx.graphics.shadow;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

/**
 * Renders the shadow pass into a screen-sized frame buffer, drawn back over the scene with a pixel
 * camera and batch. The camera is a batch of its own, holding the projection of the pass.
 */
public class ShadowRenderer implements Disposable {

  public FrameBuffer frameBuffer;
  public final Batch camera;
  public final SpriteBatch batch;

  public ShadowRenderer(final int width, final int height) {
    frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
    frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    camera = new SpriteBatch();
    // camera gets libGDX's 2D orthographic projection over the buffer, and batch gets the same
    // area through TextureHolder.resizeBatch with near 0, so both map one unit to one buffer
    // pixel.
    camera.getProjectionMatrix().setToOrtho2D(0f, 0f, width, height);
    batch = new SpriteBatch();
    TextureHolder.resizeBatch(batch, 0f, 0f, width, height, 0f);
  }

  @Override
  public void dispose() {
    frameBuffer.dispose();
    camera.dispose();
    batch.dispose();
  }
}
