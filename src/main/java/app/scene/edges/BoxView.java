/*
 * An overlay that draws the measured box's visible edges as lines. updateScene stores the new box
 * and clears the children that hold the previous lines. When a controller is set, it asks the box
 * for its visible edges for the controller's camera and turns each non-null edge into a line
 * segment, attached through a new LineStyle child. getVisibleEdges refills one reused array, so
 * its result is valid only until the next call.
 */
package app.scene.edges;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.flooring.poi.Segment;
import app.geom.matrix.Event;
import app.geom.vector4.Color2;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.render.lines.LineSegment;
import app.render.lines.LineShape;
import app.ui.picking.CollisionType;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/**
 * Draws the three edges of the measured box that carry its dimensions, one per axis: the lowest
 * edge of each group of four that is fully on screen, as the box picks them for the camera.
 */
public final class BoxView extends ObjectOverlay {

    public OrientedBoundingBox scene;

    public final InnerArray<Segment> segments = new InnerArray<>(3);

    public BoxView(final BasicObj parent, final Color2 color) {
        super(parent, color);
        setPhysicalSupport(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
        setSelectable(false);
    }

    @Override
    public InnerArray<Segment> getVisibleEdges(final PerspectiveCamera camera) {
        segments.clear();
        // With no box yet, the result is empty rather than three nulls.
        if (scene != null) {
            scene.collectVisibleEdges(segments, camera);
        }
        return segments;
    }

    @Override
    public void updateScene(final OrientedBoundingBox newScene, final Event cause) {
        scene = newScene;
        clearAll();
        // Without a controller there is no camera to choose edges for, so the view stays empty
        // until the next update.
        if (controller == null) {
            return;
        }
        // The drawn edges are the ones the labels sit on for the camera at this moment.
        final LineShape lineShape = new LineShape(2F);
        for (final Segment segment : getVisibleEdges(controller.camera)) {
            if (segment == null) {
                continue;
            }
            final Vector3 p0 = segment.start;
            final Vector3 p1 = segment.end;
            lineShape.lines.add(new LineSegment(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 10F, 30F, color));
        }
        // A new LineStyle child is made on every update, so the next clearAll removes these lines
        // along with it.
        ComponentRegistry.getInstance().attachSystems(new LineStyle(this), lineShape);
    }
}
