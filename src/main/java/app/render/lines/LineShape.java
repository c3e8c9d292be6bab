/*
 * A render key that holds line segments. Attaching it to an entity makes the model renderer call
 * LinesFactory, which turns each segment into one or more line shapes. It then wraps them all in
 * one indexed attribute with a new name. Segments with a positive dash and gap are cut into dashes
 * along their length; all others become one shape.
 */
package app.render.lines;

import app.engine.ecs.Entity;
import app.render.attribute.IndexedAttribute;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.shape.Shape;
import app.util.ResourceHelper;
import engine.collections.InnerArray;

/**
 * Render key of a set of line segments: attached to an entity, the model renderer builds one line
 * model holding every segment (dashed ones cut into their dashes).
 */
public class LineShape extends ModelRenderer.RenderKey {

    /**
     * Registered with Representation3D when the class is first loaded, and given to every key so
     * the renderer can find LinesFactory.
     */
    public static final long typeId = Representation3D.registerKey("Lines", new LinesFactory());

    /**
     * Starts with room for 16 segments.
     */
    public final InnerArray<LineSegment> lines = new InnerArray<>(16);
    /** Width in pixels the lines are meant to be drawn with. */
    public float lineWidth;

    public LineShape(final float lineWidth) {
        super(typeId);
        this.lineWidth = lineWidth;
    }

    /** Builds the line model of a {@link LineShape} or {@link LineMesh} key. */
    public static final class LinesFactory implements ModelRenderer.RenderFactory {

        @Override
        public Representation3D create(final Entity entity, final ModelRenderer.RenderKey key) {
            final InnerArray<Shape> shapes = new InnerArray<>(16);
            // The key must be a LineShape; a LineMesh also passes.
            for (final LineSegment segment : ((LineShape) key).lines) {
                addDashes(shapes, segment);
            }
            final IndexedAttribute attribute = new IndexedAttribute(
                    ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("Lines_")), shapes);
            return new Representation3D(entity, attribute);
        }

        /** One shape per dash; a solid segment, or one shorter than a dash, is one shape. */
        private static void addDashes(final InnerArray<Shape> shapes, final LineSegment segment) {
            final float dx = segment.end.x - segment.start.x;
            final float dy = segment.end.y - segment.start.y;
            final float dz = segment.end.z - segment.start.z;
            final float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            final float step = segment.dashLength + segment.gapLength;
            // A zero or negative dash or gap, or a segment no longer than one dash, gives one
            // shape. This also keeps step positive and length non-zero for the loop below.
            if (segment.gapLength <= 0f || segment.dashLength <= 0f || length <= segment.dashLength) {
                shapes.add(line(segment, 0f, 1f));
                return;
            }
            // Example: length 12, dash 3, gap 2, so step 5. Dashes start at 0, 5 and 10, giving t
            // ranges 0 to 0.25, about 0.42 to 0.67, and 0.83 to 1; the last dash is cut short at
            // the end.
            for (float from = 0f; from < length; from += step) {
                shapes.add(line(segment, from / length, Math.min(from + segment.dashLength, length) / length));
            }
        }

        /**
         * Returns app.shape.LineShape, named in full because this class has the same simple name.
         */
        private static app.shape.LineShape line(final LineSegment segment, final float t0, final float t1) {
            final app.shape.LineShape line = new app.shape.LineShape();
            // t0 and t1 are fractions of the segment, so t from 0 to 1 covers its whole length.
            line.start.setComponents(lerp(segment.start.x, segment.end.x, t0), lerp(segment.start.y, segment.end.y, t0),
                    lerp(segment.start.z, segment.end.z, t0));
            line.end.setComponents(lerp(segment.start.x, segment.end.x, t1), lerp(segment.start.y, segment.end.y, t1),
                    lerp(segment.start.z, segment.end.z, t1));
            line.color.copyFrom(segment.color);
            return line;
        }

        private static float lerp(final float a, final float b, final float t) {
            return a + (b - a) * t;
        }
    }
}
