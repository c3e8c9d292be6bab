/*
 * A 2D positioned component that draws a point-of-interest icon over the scene. Its Factory,
 * registered under typeKey, reads Params, loads the icon texture from the entity's AssetComponent,
 * sets linear filtering and places the component at the params' offset. After that, the owner
 * changes scale, state and mode directly or through updateMode, and draw and contains read them on
 * every call. Both treat a non-positive scale or the POI_UNVISIBLE state as nothing to show, and
 * both take bounds.x, bounds.y as the icon's centre.
 */
package app.report.text;

import app.engine.ecs.Entity;
import app.flooring.poi.BasePoint;
import app.flooring.poi.ConfigPoint;
import app.geom.vector2.Vector22;
import app.graphics.batch.Batch;
import app.poi.controller.PoiController.PoiState;
import app.render.attribute.AssetDescriptor2;
import app.render.texture.LoadedTexture;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import engine.asset.component.AssetComponent;
import engine.asset.component.AssetSystem;

/**
 * The on-screen icon of a point of interest, centred on the point's projected position and drawn
 * at the point's scale (0 hides it); its tint, from {@link TextColors}, follows the point's state
 * and what tapping it does.
 */
public class PoiText extends PositionedComponent<PoiText.Params> {
    public static final long typeKey = PositionedComponent.registerType("PoiText2D", new Factory());

    public final LoadedTexture icon;
    public final BasePoint.PoiKind kind;
    public float scale;
    public PoiState state = PoiState.POI_VISIBLE;
    public ConfigPoint.DisplayMode mode;

    public PoiText(Entity entity, LoadedTexture icon, BasePoint.PoiKind kind, float scale) {
        super(entity);
        this.icon = icon;
        this.kind = kind;
        this.scale = scale;
    }

    /** A new state or display mode of the point, read at the next draw. */
    public void updateMode(PoiState state, ConfigPoint.DisplayMode mode) {
        this.state = state;
        this.mode = mode;
    }

    @Override
    public Vector22 getSize() {
        // Texture size in pixels times scale, so a 64 by 32 icon at scale 0.5 is 32 by 16.
        return new Vector22(icon.getWidth() * scale, icon.getHeight() * scale);
    }

    /** Hit test on the icon's square, as drawn around the point. */
    @Override
    public boolean contains(float x, float y) {
        if (scale <= 0f || state == PoiState.POI_UNVISIBLE) {
            return false;
        }
        final Vector22 size = getSize();
        // The icon is centred on the position, so a point is inside when it lies within half the
        // size on each axis; points on the border count as inside.
        return Math.abs(x - bounds.x) <= size.x / 2f && Math.abs(y - bounds.y) <= size.y / 2f;
    }

    /**
     * Nothing to draw in the shape pass; the icon is drawn in draw only.
     */
    @Override
    public void drawShape(Batch context) {
    }

    @Override
    public void draw(Batch context) {
        if (scale <= 0f || state == PoiState.POI_UNVISIBLE) {
            return;
        }
        // The debug and focus colours take priority over the display mode. Every other visible
        // state is coloured by mode, and a null mode gets the base colour.
        switch (state) {
            case POI_DEBUG: context.setColor(TextColors.warningColor); break;
            case POI_FOCUS: context.setColor(TextColors.selectedColor); break;
            // A point that only shades shows ghosted, one that adds or configures in the base colour.
            default: context.setColor(mode == ConfigPoint.DisplayMode.SHADE ? TextColors.ghostColor : TextColors.baseColor);
        }
        final Vector22 size = getSize();
        // The draw origin is moved back by half the size, so the icon is centred on the position.
        context.drawTexture(icon, bounds.x - size.x / 2f, bounds.y - size.y / 2f, size.x, size.y);
    }

    /** The icon to show, the kind of point and its scale, and where on screen it starts. */
    public static class Params extends Scene2D.Key {
        public final AssetDescriptor2 icon;
        public final BasePoint.PoiKind kind;
        public final float scale;
        /**
         * Starts at the origin; the factory uses it as the component's start position.
         */
        public final Vector22 offset = new Vector22(0f);

        public Params(AssetDescriptor2 icon, BasePoint.PoiKind kind, float scale) {
            super(typeKey);
            this.icon = icon;
            this.kind = kind;
            this.scale = scale;
        }
    }

    public static class Factory implements Scene2D.Factory {
        @Override
        public PositionedComponent create(Entity entity, Scene2D.Key key) {
            final Params params = (Params) key;
            final LoadedTexture icon = ((AssetComponent) entity.requireComponent(AssetSystem.TYPE_ID))
                    .getAsset(LoadedTexture.class, params.icon);
            // Icons are drawn at scaled sizes, so both filters are set to linear.
            icon.setFilter(LoadedTexture.Filter.LINEAR, LoadedTexture.Filter.LINEAR);
            final PoiText text = new PoiText(entity, icon, params.kind, params.scale);
            text.setPosition(params.offset.x, params.offset.y);
            return text;
        }
    }
}
