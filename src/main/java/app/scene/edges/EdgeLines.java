/*
 * Draws the edges of a bounding box as a line overlay that has no physics and cannot be selected.
 * updateScene stores the box and builds a LineShape with one LineSegment per non-null edge. It
 * then attaches that shape together with a LineStyle bound to this overlay. getVisibleEdges asks
 * the stored box to fill the segments array for a camera, so updateScene must run before it.
 */
package app.scene.edges;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.flooring.poi.Segment;
import app.geom.matrix.Event;
import app.geom.vector4.Color2;
import app.render.lines.LineSegment;
import app.render.lines.LineShape;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.ui.picking.CollisionType;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/**
 * Draw the shape edges as a {@link LineShape}.
 */
public final class EdgeLines extends ObjectOverlay {

  public OrientedBoundingBox scene;

  public final InnerArray<Segment> segments = new InnerArray<>(3);

  public EdgeLines(final BasicObj shape, final Color2 color) {
    super(shape, color);
    setPhysicalSupport(false);
    setPhysicMode(CollisionType.NO_PHYSIC);
    setSelectable(false);
  }

  @Override public InnerArray<Segment> getVisibleEdges(
    final PerspectiveCamera camera
  ) {
    // Fills the shared segments array in place, so every caller gets back the same instance.
    scene.collectVisibleEdges(segments, camera);
    return segments;
  }

  @Override public void updateScene(
    final OrientedBoundingBox newScene, final Event cause
  ) {
    scene = newScene;

    final LineShape lineShape = new LineShape(3F);
    clearAll();

    for (final Segment segment : scene.edges) {
      // Null entries in the box's edges are skipped instead of drawn.
      if (segment == null) {
        continue;
      }
      final Vector3 p0 = segment.start;
      final Vector3 p1 = segment.end;
      lineShape.lines.add(
        new LineSegment(
          p0.x, p0.y, p0.z,
          p1.x, p1.y, p1.z,
          10F, 30F,
          color
        )
      );
    }

    ComponentRegistry.getInstance().attachSystems(new LineStyle(this), lineShape);
  }

}
