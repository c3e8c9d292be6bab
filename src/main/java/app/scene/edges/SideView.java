/*
 * An overlay that draws dimension lines set off from the measured box. getVisibleEdges asks the
 * box for its visible edges and moves each one outward by offset. updateScene stores the box and
 * clears the last lines. For each moved edge it then adds the line plus a tick at each end
 * pointing back toward the box, all attached through a new LineStyle child. offsetEdge is also
 * used by PlainLabel.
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
 * Dimension lines beside the box: each visible edge is copied offset away from the box centre,
 * with a tick across each end pointing back to the box.
 */
public final class SideView extends ObjectOverlay {

    /** Where the dimension lines go relative to the box. */
    public enum Orientation {
        /** Beside the box, pushed out from its centre. */
        SIDE
    }

    public final Orientation orientation;
    public final float offset;
    public final int lineWidth;
    public final float tickSize;

    public OrientedBoundingBox scene;

    public final InnerArray<Segment> visible = new InnerArray<>(3);
    public final InnerArray<Segment> segments = new InnerArray<>(3);

    public SideView(final BasicObj parent, final Orientation orientation, final float offset, final int lineWidth,
                    final Color2 color, final float tickSize) {
        super(parent, color);
        this.orientation = orientation;
        this.offset = offset;
        this.lineWidth = lineWidth;
        this.tickSize = tickSize;
        setPhysicalSupport(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
        setSelectable(false);
    }

    /**
     * A copy of edge moved by distance along the direction from center to the edge's middle, made
     * square to the edge.
     */
    static Segment offsetEdge(final Segment edge, final Vector3 center, final float distance) {
        final Vector3 along = edge.end.cpy().sub(edge.start).nor();
        // out starts as the vector from the box centre to the edge's midpoint.
        final Vector3 out = edge.start.cpy().add(edge.end).scl(0.5F).sub(center);
        // Keep only the part square to the edge.
        out.sub(along.scl(out.dot(along))).nor().scl(distance);
        // New vectors are built, so the box's own edge segment is not changed.
        return new Segment().set(edge.start.cpy().add(out), edge.end.cpy().add(out));
    }

    @Override
    public InnerArray<Segment> getVisibleEdges(final PerspectiveCamera camera) {
        segments.clear();
        if (scene == null) {
            return segments;
        }
        visible.clear();
        scene.collectVisibleEdges(visible, camera);
        for (final Segment edge : visible) {
            // A null entry stays null, so each axis keeps its index.
            segments.add(edge == null ? null : offsetEdge(edge, scene.center, offset));
        }
        return segments;
    }

    @Override
    public void updateScene(final OrientedBoundingBox newScene, final Event cause) {
        scene = newScene;
        clearAll();
        if (controller == null) {
            return;
        }
        final LineShape lineShape = new LineShape(lineWidth);
        for (final Segment line : getVisibleEdges(controller.camera)) {
            if (line == null) {
                continue;
            }
            addLine(lineShape, line.start, line.end);
            // Ticks run from each end back toward the box, tickSize long.
            final Vector3 back = scene.center.cpy().sub(line.start.cpy().add(line.end).scl(0.5F));
            final Vector3 along = line.end.cpy().sub(line.start).nor();
            back.sub(along.scl(back.dot(along))).nor().scl(tickSize);
            addLine(lineShape, line.start, line.start.cpy().add(back));
            addLine(lineShape, line.end, line.end.cpy().add(back));
        }
        ComponentRegistry.getInstance().attachSystems(new LineStyle(this), lineShape);
    }

    private void addLine(final LineShape shape, final Vector3 p0, final Vector3 p1) {
        shape.lines.add(new LineSegment(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 10F, 30F, color));
    }
}
