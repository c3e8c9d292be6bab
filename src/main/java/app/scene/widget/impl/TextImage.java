/*
 * Builds a widget from textured items and measured text blocks over an optional background
 * rectangle. TextBuilder, the spawn key, gathers text blocks keyed by font size and glyph items,
 * growing a Bounds as text is added. Factory loads any missing item textures through the entity's
 * AssetComponent, fills in zero sizes from the texture, and copies everything into a TextImage.
 * drawShape fills the background once its bounds are usable, and draw renders items first, then
 * each text at the widget's scale.
 */
package app.scene.widget.impl;

import engine.asset.component.AssetComponent;
import engine.asset.component.AssetSystem;
import engine.collections.InnerArray;
import app.engine.ecs.Entity;
import app.geom.vector2.Vector22;
import app.geom.vector4.Color2;
import app.geom.vector4.Colors;
import app.render.attribute.AssetDescriptor2;
import app.graphics.batch.Batch;
import app.graphics.font.FontLoader;
import app.graphics.target.ModelTarget;
import render.pbr.shaders.CursorUtils;
import app.render.renderer.FontAsset;
import app.render.renderer.OverlayRenderer;
import app.render.texture.LoadedTexture;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.text.layout.TextMeasurer;

import java.util.HashMap;
import java.util.Map;

public class TextImage extends PositionedComponent<TextImage.TextBuilder> {
    public static final long typeKey = PositionedComponent.registerType("TextImage2D", new Factory());

    public static final Color2 defaultStyle = new Color2(0.8f, 0.8f, 0.8f, 0.6f);

    public final Bounds config;
    /**
     * Keyed by the font size given to addImage; adding a second text with the same size replaces
     * the first.
     */
    public final Map<Integer, TextMeasurer> images = new HashMap<>();
    public final InnerArray<Item> items = new InnerArray<Item>(16);

    public float scale;

    public TextImage(Entity entity, Bounds config, float scale) {
        super(entity);
        this.config = config;
        this.scale = scale;
    }

    @Override
    public Vector22 getSize() {
        // Returns the extent of everything from its smallest corner; items at (10,20) 30x10 and
        // (50,20) 10x10 give max (60,30) minus min (10,20), so 50x10. With nothing added the
        // minimums stay at Float.MAX_VALUE and are subtracted as is.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        Vector22 size = new Vector22(0.f);
        for (Item item : items) {
            minX = Math.min(item.x, minX);
            minY = Math.min(item.y, minY);

            size.x = Math.max(item.x + item.width, size.x);
            size.y = Math.max(item.y + item.height, size.y);
        }

        for (TextMeasurer image : images.values()) {
            // measure gives width at index 0 and height at index 1, while the measurer's size
            // field serves as its position.
            float[] measures = image.measure();
            minX = Math.min(image.size.x, minX);
            minY = Math.min(image.size.y, minY);

            size.x = Math.max(image.size.x + measures[0], size.x);
            size.y = Math.max(image.size.y + measures[1], size.y);
        }
        size.x -= minX;
        size.y -= minY;
        return size;
    }

    @Override
    public boolean contains(float x, float y) {
        // Never reports a hit, so this widget does not take clicks.
        return false;
    }

    @Override
    public void drawShape(Batch context) {
        // The background needs a nonzero width and height from expand and a finite minX; the
        // defaults and TextBuilder.clear leave minX infinite, so it stays hidden until minX is
        // set. maxX and maxY are passed as width and height, not as corners.
        if (config.maxX != 0 && config.maxY != 0
                && !Float.isInfinite(config.minX) && !Float.isInfinite(config.minY)) {
            context.setColor(config.color);
            ((OverlayRenderer) context).shapeRenderer.rect(config.minX, config.minY, config.maxX, config.maxY);
        }
    }

    @Override
    public void draw(Batch context) {
        for (Item item : items) {
            // Set per item so each texture draws untinted.
            context.setColor(1f, 1f, 1f, 1f);
            context.drawTexture(item.texture,
                    item.x, item.y,
                    item.width, item.height);
        }

        for (TextMeasurer measuredText : images.values()) {
            ((FontAsset) measuredText.target).setScale(scale);
            context.drawText(measuredText.target, measuredText.text, measuredText.size.x, measuredText.size.y);
        }
    }

    public TextMeasurer getImage(int textureIndex) {
        return images.get(textureIndex);
    }

    public static class Bounds {
        public Color2 color = Colors.BLACK;
        public float minX = Float.POSITIVE_INFINITY, minY = 0.f;
        public float maxX = 0, maxY = 0;
    }

    public static class Item {
        public AssetDescriptor2 region;
        public LoadedTexture texture;
        public int x, y, width, height;
    }

    public static class Factory implements Scene2D.Factory {
        @Override
        public PositionedComponent create(Entity entity, Scene2D.Key spec) {
            TextBuilder builder = (TextBuilder) spec;
            AssetComponent assets = (AssetComponent) entity.requireComponent(AssetSystem.TYPE_ID);
            for (Item glyph : (builder.glyphs)) {
                // Items that already have a texture are left as they are; only region-based ones
                // are loaded.
                if (glyph.texture == null && glyph.region != null) {
                    glyph.texture = assets.getAsset(LoadedTexture.class, glyph.region);
                    glyph.texture.setFilter(LoadedTexture.Filter.LINEAR, LoadedTexture.Filter.LINEAR);
                    // A zero width or height means the texture's own size is used.
                    if (glyph.width == 0) {
                        glyph.width = glyph.texture.getWidth();
                    }
                    if (glyph.height == 0) {
                        glyph.height = glyph.texture.getHeight();
                    }
                }
            }

            // The builder's spacing becomes the widget's text scale.
            TextImage image = new TextImage(entity, builder.bounds, builder.spacing);
            // The same Item objects, now with textures filled in, go to the widget.
            image.items.addAll(builder.glyphs);
            image.images.putAll(builder.textures);
            return image;
        }
    }

    public static class TextBuilder extends Scene2D.Key {
        public final FontLoader fontLoader = CursorUtils.resolve(FontLoader.class);
        public final ModelTarget font;
        public final Map<Integer, TextMeasurer> textures = new HashMap<>();
        public final InnerArray<Item> glyphs = new InnerArray<Item>(16);
        public final Bounds bounds = new Bounds();

        public int padX = 10;
        public int padY = 15;

        public float spacing = 1.f;

        public TextBuilder(String file, ModelTarget.FontSpec spec) {
            super(typeKey);
            Color2 textColor = Colors.WHITE;
            // Loaded once per builder and used as the default target for added text.
            this.font = this.fontLoader.load(file, spec);
        }
        public float[] addImage(int fontSize, TextMeasurer image) {
            if (image.target == null) {
                image.target = font;
            }

            float[] size = image.measure();
            textures.put(fontSize, image);

            // padX pads both width and height; expand keeps the widest width and stacks heights,
            // so texts measuring 100x20 and 80x18 give maxX 110 and maxY 30+28=58.
            expand(size[0] + padX, size[1] + padX);
            return new float[]{size[0] + padX, size[1] + padX};
        }

        public void clear() {
            this.textures.clear();
            this.glyphs.clear();
            bounds.color = Colors.BLACK;
            bounds.minX = Float.POSITIVE_INFINITY;
            bounds.minY = 0.f;
            bounds.maxX = 0;
            bounds.maxY = 0;
        }

        /**
         * Widths take the maximum while heights add up, which fits text stacked vertically.
         */
        public void expand(float width, float height) {
            bounds.maxX = Math.max(width, bounds.maxX);
            bounds.maxY += height;
        }

        public void setColor(Color2 color) {
            // Only texts added so far are recolored; later additions keep their font's current
            // color.
            for (TextMeasurer image : this.textures.values()) {
                ((FontAsset) image.target).bitmapFont.setColor(color.red, color.green, color.blue, color.alpha);
            }
        }
    }
}
