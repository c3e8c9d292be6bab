/*
 * Registers a render key type for the placement cursor, together with the factory that builds its
 * 3D look. The static typeId is registered once when the class loads, and every CursorMarkerData
 * passes it to RenderKey. The registered factory builds a cyan sphere and a cyan arrow into one
 * representation for the entity.
 */
package app.core.engine.base.entity.render.data.markers.cursor;

import app.engine.ecs.Entity;
import app.geom.vector4.Colors;
import app.render.attribute.IndexedAttribute;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.shape.ArrowShape;
import app.shape.SphereShape;
import app.util.ResourceHelper;

/**
 * Render key of the placement cursor's marker: a dot where the cursor stands and an arrow rising
 * from it, so the spot stays visible on any floor (sizes in mm, the scene's unit).
 */
public class CursorMarkerData extends ModelRenderer.RenderKey {

    /**
     * Registered in the static initializer, so the key name and factory are recorded once per
     * class load, before any instance exists.
     */
    public static final long typeId = Representation3D.registerKey("CursorMarker", new CursorMarkerFactory());

    public static final float DOT_DIAMETER = 50f;
    public static final float ARROW_HEIGHT = 300f;

    public CursorMarkerData() {
        super(typeId);
    }

    public static final class CursorMarkerFactory implements ModelRenderer.RenderFactory {
        @Override
        public Representation3D create(Entity entity, ModelRenderer.RenderKey key) {
            final SphereShape dot = new SphereShape();
            // Equal sizes on all three axes make the sphere round, 50 mm across.
            dot.size.setComponents(DOT_DIAMETER, DOT_DIAMETER, DOT_DIAMETER);
            dot.color.copyFrom(Colors.CYAN);
            dot.divisionsU = 10;
            dot.divisionsV = 10;
            final ArrowShape arrow = new ArrowShape();
            arrow.from.setComponents(0f, 0f, 0f);
            // The arrow runs along +y from the dot's centre, 300 mm up in the entity's space.
            arrow.to.setComponents(0f, ARROW_HEIGHT, 0f);
            arrow.color.copyFrom(Colors.CYAN);
            // The dot and the arrow share one IndexedAttribute, so they form a single
            // representation for the entity.
            return new Representation3D(entity, new IndexedAttribute(
                    ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("CursorMarker_")), dot, arrow));
        }
    }
}
