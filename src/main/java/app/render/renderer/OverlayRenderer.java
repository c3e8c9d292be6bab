/*
 * Draws 2D overlays: filled shapes through a ShapeRenderer, and textures and text through a
 * SpriteBatch. Each pass is bracketed by its own RenderContext begin and end. A caller opens a
 * pass with beginShapes or beginSprites, draws, and closes it with the matching end method.
 * drawTexture and drawText belong inside a sprite pass.
 */
package app.render.renderer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import app.graphics.TypeMismatchException;
import app.graphics.batch.Batch;
import app.graphics.target.ModelTarget;
import app.render.model.texture.AtlasProvider;
import app.render.texture.LoadedTexture;

public class OverlayRenderer extends Batch {
    public final ShapeRenderer shapeRenderer;
    public final Matrix4 matrix;
    public SpriteBatch spriteBatch;
    public final RenderContext renderContext;

    public OverlayRenderer() {
        this.shapeRenderer = new ShapeRenderer();
        this.matrix = new Matrix4();
        this.spriteBatch = new SpriteBatch();
        this.renderContext = new RenderContext(new RenderTextureBinder());
    }

    @Override
    public void beginShapes() {
        // Shapes drawn in a shape pass are always filled.
        this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        this.renderContext.begin();
    }

    @Override
    public void beginSprites() {
        this.spriteBatch.begin();
        this.renderContext.begin();
    }

    @Override
    public void drawTexture(LoadedTexture texture, float x, float y, float w, float h) {
        // The exact class is compared rather than using instanceof, so a subclass of AtlasProvider
        // is rejected as well. drawText checks FontAsset the same way.
        if (texture.getClass() == AtlasProvider.class) {
            Texture t = ((AtlasProvider) texture).texture;
            this.spriteBatch.draw(t, x, y, w, h);
        } else {
            throw new TypeMismatchException(OverlayRenderer.class, AtlasProvider.class);
        }
    }

    @Override
    public void drawText(ModelTarget prepared, String text, float x, float y) {
        if (prepared.getClass() == FontAsset.class) {
            ((FontAsset) prepared).bitmapFont.draw(this.spriteBatch, text, x, y);
        } else {
            throw new TypeMismatchException(OverlayRenderer.class, FontAsset.class);
        }
    }

    @Override
    public void endShapes() {
        this.shapeRenderer.end();
        this.renderContext.end();
    }

    @Override
    public void endSprites() {
        this.spriteBatch.end();
        // Each end method closes its drawer before the context, the reverse of the begin order.
        this.renderContext.end();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        this.shapeRenderer.setColor(r, g, b, a);
        // The colour goes to both drawers, so it carries over to whichever kind of pass comes
        // next.
        this.spriteBatch.setColor(r, g, b, a);
    }
}
