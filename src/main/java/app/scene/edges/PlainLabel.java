/*
 * A label-only overlay. updateScene just keeps the box, and getVisibleEdges returns the box's
 * visible edges moved outward by offset through SideView.offsetEdge, so labels sit beside the box
 * with no lines drawn. Both arrays are reused on every call.
 */
package app.scene.edges;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.flooring.poi.Segment;
import app.geom.matrix.Event;
import app.geom.vector4.Color2;
import app.ui.picking.CollisionType;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/**
 * Draws no lines: the labels alone are shown, on the box's visible edges pushed away from the
 * box centre by offset.
 */
public final class PlainLabel extends ObjectOverlay {

    public final float offset;

    public OrientedBoundingBox scene;

    public final InnerArray<Segment> visible = new InnerArray<>(3);
    public final InnerArray<Segment> segments = new InnerArray<>(3);

    public PlainLabel(final BasicObj parent, final float offset, final Color2 color) {
        super(parent, color);
        this.offset = offset;
        setPhysicalSupport(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
        setSelectable(false);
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
            // A null entry for an off-screen group stays null, so each axis keeps its index.
            segments.add(edge == null ? null : SideView.offsetEdge(edge, scene.center, offset));
        }
        return segments;
    }

    @Override
    public void updateScene(final OrientedBoundingBox newScene, final Event cause) {
        // Nothing is drawn, so there is nothing to clear; storing the box is enough.
        scene = newScene;
    }
}
