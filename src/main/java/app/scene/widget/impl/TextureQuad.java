/*
 * Draws one texture from the entity's assets at the widget position, with a size fixed when it is
 * created. Factory loads the texture through the entity's AssetComponent and picks the size from
 * Args.scale: zero keeps the texture's native size, and any other value is the height in pixels
 * with the width following the aspect ratio. It has no outline pass and never reports a hit.
 */
package app.scene.widget.impl;

import engine.asset.component.AssetComponent;
import engine.asset.component.AssetSystem;
import app.engine.ecs.Entity;
import app.geom.vector2.Vector22;
import app.render.attribute.AssetDescriptor2;
import app.graphics.batch.Batch;
import app.render.texture.LoadedTexture;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;

public class TextureQuad extends PositionedComponent<TextureQuad.Args> {
    public static final long typeKey = PositionedComponent.registerType("TextureQuad2D", new Factory());

    public final LoadedTexture texture;
    public final int width;
    public final int height;

    public TextureQuad(Entity entity, LoadedTexture texture, int width, int height) {
        super(entity);
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    @Override
    public Vector22 getSize() {
        return new Vector22((float) width, (float) height);
    }

    @Override
    public void drawShape(Batch context) {
    }

    @Override
    public void draw(Batch context) {
        context.setColor(1f, 1f, 1f, 1f);
        // Drawn at the bounds position with opaque white so the texture keeps its own colors.
        context.drawTexture(this.texture, this.bounds.x, this.bounds.y, width, height);
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    public static class Args extends Scene2D.Key {
        public final AssetDescriptor2 region;
        /**
         * Target height in pixels; left at zero, the field's default, it means native size.
         */
        public float scale;

        public Args(AssetDescriptor2 region) {
            super(typeKey);
            this.region = region;
        }
    }

    public static class Factory implements Scene2D.Factory {
        @Override
        public PositionedComponent create(Entity entity, Scene2D.Key typeKey) {
            TextureQuad.Args settings = (TextureQuad.Args) typeKey;
            LoadedTexture texture = ((AssetComponent) entity.getComponent(AssetSystem.TYPE_ID)).getAsset(LoadedTexture.class, settings.region);
            // With no scale set, a 256x128 texture stays 256x128.
            if (settings.scale == 0) {
                return new TextureQuad(entity, texture, texture.getWidth(), texture.getHeight());
            }

            // Keep the texture's aspect ratio at the requested height.
            float sc = (float) texture.getWidth() / texture.getHeight();
            // For a 256x128 texture at scale 64, sc is 2, so the quad is 128x64; the int casts
            // drop any fraction.
            return new TextureQuad(entity, texture, (int)(settings.scale * sc), (int)settings.scale);
        }
    }
}
