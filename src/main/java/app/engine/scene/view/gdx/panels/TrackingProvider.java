/*
 * Ties PlanarDragTool to the room controller: the constructor gives the tool the scene's camera
 * and keeps the shared lights, reset clears the remembered touch start before the next drag, and
 * applyMove first places the object and then, when the room's rules apply, has the room controller
 * push it back inside.
 */
package app.engine.scene.view.gdx.panels;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.flooring.poi.Furniture2;
import app.quadenix.room.layout.RoomController;
import app.scene.tool.PlanarDragTool;
import app.ui.picking.CollisionType;
import collision.obb.OrientedBoundingBox;

/**
 * The drag panel of the scene (the touch controller's pan tool): slides the selection in the plane
 * {@link PlanarDragTool} picks from its orientation, drawn under the lights of the scene world.
 */
public class TrackingProvider extends PlanarDragTool {

    /**
     * Lights of the world the panel's grid is drawn in, shared by the three panels.
     */
    public final Environment environment;

    public TrackingProvider(final BasicObj parent, final RoomController scene, final Environment environment) {
        // The panel looks through the scene's own camera.
        super(parent, scene, scene.scene.camera);
        this.environment = environment;
    }

    /**
     * Forgets the drag's start point.
     */
    @Override
    public void reset() {
        touchStart.setZero();
    }

    /**
     * Moves the object by the offset. A finger drag (constrained) of a furniture with physics keeps
     * it in the room: above its floor, and against the wall for wall furniture; arrow steps are not
     * constrained.
     */
    @Override
    public void applyMove(final BasicObj object, final Vector3 offset, final CollisionType collision, final boolean constrained) {
        object.setPosition(offset.x, offset.y, offset.z, true);
        // Any one of these skips the correction and leaves the object exactly where it was set: an
        // unconstrained move, a no-physics collision mode, a scene without a room yet, or an
        // object that is not a Furniture2, the only type pushOutOf takes.
        if (!constrained || collision == CollisionType.NO_PHYSIC || !scene.hasRoom() || !(object instanceof Furniture2)) return;
        // pushOutOf moves the box it is given, so it works on a copy of the object's world box.
        final OrientedBoundingBox region = new OrientedBoundingBox();
        region.setFrom(object.getWorldBoundingBox());
        scene.pushOutOf((Furniture2) object, region, scene.roomObject.getWorldBoundingBox());
    }
}
