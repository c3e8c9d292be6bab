/*
 * Moves a cursor marker under the camera's view on each update while it is visible, and reports
 * its world position to a listener after every matrix update. The marker goes either onto the
 * floor plane y = 0 or along an axis from an anchor point. The support mode selects the rule, and
 * SUPPORT_AXIS needs anchorPoint and axisDirection set before it is chosen. The cursor has no
 * physics, is not a physical support, and starts with tracking on.
 */
package app.flooring.poi;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.core.engine.base.entity.render.data.markers.cursor.CursorMarkerData;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.ui.picking.CollisionType;
import app.engine.scene.view.gdx.engine.CameraProvider;

public class PlacementCursor extends MovableObj {
    public final Vector3 intersection;
    public final Plane floorPlane;
    public final PerspectiveCamera camera;
    public Vector3 worldPosition;
    public SupportMode supportMode;
    public Vector3 anchorPoint;
    public Vector3 axisDirection;
    public PlacementCursor.PositionListener listener;

    public PlacementCursor(final BasicObj parent, final PerspectiveCamera camera) {
        super(parent);
        this.intersection = new Vector3();
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.setPhysicalSupport(false);
        this.supportMode = SupportMode.SUPPORT_FLOOR;
        this.floorPlane = new Plane(Vector3.Y, Vector3.Zero);
        this.camera = camera;
        ComponentRegistry.getInstance().attachSystems(this, new CursorMarkerData());
        this.worldPosition = new Vector3();
        this.tracking = true;
    }

    @Override
    public void update(final CameraProvider ctx) {
        if (this.isVisible) {
            final Vector3 start = this.camera.position.cpy();
            // The segment length equals the camera's squared distance from the origin for a unit
            // direction. For example, a camera at (0, 10, 0) gives a ray 100 units long, so the
            // reach grows as the camera moves away.
            final Vector3 end = start.cpy().add(this.camera.direction.cpy().scl(start.len2()));
            switch (this.supportMode) {
                case SUPPORT_FLOOR: {
                    // When the segment misses the plane, the position from the previous update is
                    // kept.
                    if (Intersector.intersectSegmentPlane(start, end, this.floorPlane, this.intersection)) {
                        this.setPosition(this.intersection.x, this.intersection.y, this.intersection.z, false);
                    }
                    // Reverses the view direction and drops its vertical part, so the marker turns
                    // to face back toward the camera.
                    final Vector3 direction = this.camera.direction.cpy().scl(-1.0f, 0.0f, -1.0f).nor();
                    this.setRotation(Vector3.Z.cpy(), direction, false);
                    break;
                }
                case SUPPORT_AXIS: {
                    final Vector3 rayPoint = end.cpy().sub(start).nor();
                    // Lifts the anchor to the camera's height; the cursor only moves while the
                    // view ray points at least partly toward that lifted point.
                    final Vector3 top = this.anchorPoint.cpy().add(0.0f, start.y, 0.0f);
                    final Vector3 fromCamToTop = top.sub(start).nor();
                    if (rayPoint.dot(fromCamToTop) > 0.0f) {
                        // Height along the axis where the view ray passes over the anchor point
                        final Vector3 xzRay = rayPoint.cpy().scl(1.0f, 0.0f, 1.0f);
                        // Since rayPoint is unit length, the dot product over the xz length equals
                        // the xz length itself, which is the cosine of the ray's elevation.
                        final double angle = Math.acos(rayPoint.dot(xzRay) / xzRay.len());
                        final float directionFactor = (rayPoint.cpy().dot(Vector3.Y) < 0.0f) ? -1.0f : 1.0f;
                        // The height is the camera y plus or minus tan(elevation) times the
                        // horizontal distance to the anchor. For example, a camera at y 10, 10
                        // units away horizontally, looking 45 degrees down gives 10 - 10 = 0.
                        final float height = (float)(start.y + directionFactor * (Math.tan(angle) * new Vector3(this.anchorPoint.x - start.x, 0.0f, this.anchorPoint.z - start.z).len()));
                        // The height is applied as a distance along the normalized axis from the
                        // anchor, e.g. with axis Y and height 0 the cursor sits on the anchor.
                        final Vector3 newPoint = this.anchorPoint.cpy().add(this.axisDirection.cpy().nor().scl(height));
                        this.setPosition(newPoint.x, newPoint.y, newPoint.z, false);
                    }
                    break;
                }
            }
        }
        // The superclass update runs on every call, visible or not.
        super.update(ctx);
    }

    @Override
    public void updateMatrix() {
        super.updateMatrix();
        if (this.listener != null) {
            // Refreshed only when a listener is set; without one, worldPosition keeps its last
            // value.
            this.worldPosition = this.getWorldPosition();
            this.listener.onPosition(this.worldPosition);
        }
    }

    public enum SupportMode {
        SUPPORT_FLOOR, SUPPORT_AXIS;
    }

    public interface PositionListener {
        void onPosition(final Vector3 arg0);
    }
}
