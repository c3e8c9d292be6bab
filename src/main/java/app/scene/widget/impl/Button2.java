/*
 * Draws a single texture as a framed button and answers hit tests against that frame. drawShape
 * paints a black border 3 pixels outside the sprite with a white fill inside, and draw then places
 * the texture on it. setPosition moves both the draw position and the hit rectangle, so contains
 * only reflects the button once a position has been set.
 */
package app.scene.widget.impl;

import app.engine.ecs.Entity;
import app.geom.Rect;
import app.geom.vector2.Vector22;
import app.geom.vector4.Colors;
import app.graphics.batch.Batch;
import app.render.renderer.OverlayRenderer;
import app.render.texture.LoadedTexture;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;

public class Button2 extends PositionedComponent<Button2.Args> {
    /**
     * Bit assigned to the name "Button2D"; Args passes it so spawn reaches the Factory below.
     */
    public static final long typeKey = PositionedComponent.registerType("Button2D", new Factory());

    public final Rect shape = new Rect();

    public LoadedTexture sprite;

    public Button2(Entity id, LoadedTexture _sprite) {
        super(id);
        this.sprite = _sprite;
    }

    @Override
    public Vector22 getSize() {
        return new Vector22(shape.width, shape.height);
    }

    @Override
    public boolean contains(float x, float y) {
        // Edges count as inside; the rectangle stays all zero until setPosition runs.
        return (shape.x <= x && shape.x + shape.width >= x && shape.y <= y && shape.y + shape.height >= y);
    }

    @Override
    public void drawShape(Batch context) {
        // A 32x32 sprite at (10,10) gets a black 38x38 rectangle at (7,7), then a white 32x32 one
        // over it.
        context.setColor(Colors.BLACK);
        ((OverlayRenderer) context).shapeRenderer.rect(bounds.x - 3, bounds.y - 3, sprite.getWidth() + 6, sprite.getHeight() + 6);

        context.setColor(Colors.WHITE);
        ((OverlayRenderer) context).shapeRenderer.rect(bounds.x, bounds.y, sprite.getWidth(), sprite.getHeight());
    }

    @Override
    public void draw(Batch context) {
        context.setColor(Colors.BLACK);
        context.drawTexture(sprite, bounds.x, bounds.y, sprite.getWidth(), sprite.getHeight());
        // Restores opaque white so widgets drawn later are not tinted.
        context.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Matches the outer black frame, so clicks on the border count as hits.
        this.shape.set(x - 3.f, y - 3.f, sprite.getWidth() + 6, sprite.getHeight() + 6);
    }

    public static class Args extends Scene2D.Key {
        public final LoadedTexture sprite;

        public Args(LoadedTexture region) {
            super(typeKey);
            this.sprite = region;
        }
    }

    public static class Factory implements Scene2D.Factory {
        @Override
        public PositionedComponent create(Entity entity, Scene2D.Key typeKey) {
            // Assumes the key was built as Args.
            Args settings = (Args) typeKey;
            return new Button2(entity, settings.sprite);
        }
    }
}
