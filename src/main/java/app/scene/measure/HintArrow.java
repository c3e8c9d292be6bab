/*
 * A scene object that switches between two icons and draws the current one in 2D. Its constructor
 * attaches a Scene2D key of typeKey to it, so the registered Factory makes an ArrowQuad for it.
 * The quad reads icon and highlighted on every size, hit test and draw, so setMode and highlight
 * take effect on the next frame. setMode picks the icon and always clears the highlight, so
 * highlight must be called after it.
 */
package app.scene.measure;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.engine.ecs.Entity;
import app.geom.vector2.Vector22;
import app.graphics.batch.Batch;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.render.texture.LoadedTexture;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.ui.picking.CollisionType;

/**
 * The clickable icon beside a measured object that tells which measure mode is shown: the
 * "hors tout" (overall) icon in OVERALL mode, the normal icon in DIMENSION mode. A click on it
 * cycles the mode of {@link #measure}.
 */
public final class HintArrow extends SimpleObj {

    public static final long typeKey = PositionedComponent.registerType("HintArrow", new Factory());

    public final MeasureOverlay measure;
    public final LoadedTexture overallIcon;
    public final LoadedTexture normalIcon;
    public LoadedTexture icon;
    /** Set when the object lies beyond its slots: the icon is drawn larger to catch the eye. */
    public boolean highlighted;

    public HintArrow(final MeasureOverlay measure, final LoadedTexture overallIcon, final LoadedTexture normalIcon) {
        super(measure);
        this.measure = measure;
        this.overallIcon = overallIcon;
        this.normalIcon = normalIcon;
        // Shows the normal icon until setMode is called.
        this.icon = normalIcon;
        setName("HintArrow");
        setPhysicMode(CollisionType.NO_PHYSIC);
        setPhysicalSupport(false);
        // Done after the fields are set, so a quad created during this call already finds an icon.
        ComponentRegistry.getInstance().attachSystems(this, new Scene2D.Key(typeKey));
    }

    public void setMode(final MeasureOverlay.Mode mode) {
        this.icon = mode == MeasureOverlay.Mode.OVERALL ? overallIcon : normalIcon;
        this.highlighted = false;
    }

    public void highlight() {
        this.highlighted = true;
    }

    /** Draws the arrow's current icon centred on its position. */
    public static final class ArrowQuad extends PositionedComponent<Scene2D.Key> {
        /** Size factor of a highlighted icon. */
        public static final float HIGHLIGHT_SCALE = 1.5F;

        public final HintArrow arrow;

        public ArrowQuad(final HintArrow arrow) {
            super(arrow);
            this.arrow = arrow;
        }

        @Override
        public Vector22 getSize() {
            // A highlighted 40 by 40 icon is sized 60 by 60.
            final float scale = arrow.highlighted ? HIGHLIGHT_SCALE : 1F;
            return new Vector22(arrow.icon.getWidth() * scale, arrow.icon.getHeight() * scale);
        }

        @Override
        public boolean contains(final float x, final float y) {
            final Vector22 size = getSize();
            // The same centred test as the draw uses: a point is inside within half the size on
            // each axis, and the highlighted size counts when it is set.
            return Math.abs(x - bounds.x) <= size.x / 2F && Math.abs(y - bounds.y) <= size.y / 2F;
        }

        @Override
        public void drawShape(final Batch context) {
        }

        @Override
        public void draw(final Batch context) {
            final Vector22 size = getSize();
            // Set to opaque white each time, so a tint another component left on the batch does
            // not carry over to the icon.
            context.setColor(1F, 1F, 1F, 1F);
            context.drawTexture(arrow.icon, bounds.x - size.x / 2F, bounds.y - size.y / 2F, size.x, size.y);
        }
    }

    public static final class Factory implements Scene2D.Factory<Scene2D.Key> {
        @Override
        public PositionedComponent<Scene2D.Key> create(final Entity entity, final Scene2D.Key spec) {
            // The entity is the HintArrow itself, since its constructor attached the key to this;
            // any other entity would fail the cast.
            return new ArrowQuad((HintArrow) entity);
        }
    }
}
