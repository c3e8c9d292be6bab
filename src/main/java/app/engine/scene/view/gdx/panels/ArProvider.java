/*
 * Subclass of TranslateTool whose applyMove first moves the object by the offset. For a floor
 * object with physics, it then lifts the object so its bounding box's bottom face is not below the
 * floor. The environment is only stored here, for drawing the panel.
 */
package app.engine.scene.view.gdx.panels;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.quadenix.room.layout.RoomController;
import app.scene.tool.TranslateTool;
import app.ui.picking.CollisionType;

/**
 * The lift panel of the scene (the touch controller's up tool): moves the selection along the one
 * axis {@link TranslateTool} picks from its orientation, drawn under the lights of the scene world.
 */
public class ArProvider extends TranslateTool {

    /**
     * Lights of the world the panel's grid is drawn in, shared by the three panels.
     */
    public final Environment environment;

    public ArProvider(final BasicObj parent, final RoomController scene, final Environment environment) {
        // The panel looks through the scene's own camera.
        super(parent, scene, scene.scene.camera);
        this.environment = environment;
    }

    /**
     * Moves the object by the offset. With physics, a floor object is not let down under the floor
     * (the room's lowest face, or y = 0 without a room).
     */
    @Override
    public void applyMove(final BasicObj object, final Vector3 offset, final Model3D.Orientation orientation, final CollisionType collision) {
        // Both setPosition calls pass the flag true with an offset, so the correction below adds
        // the missing height rather than setting y.
        object.setPosition(offset.x, offset.y, offset.z, true);
        // No physics, or any orientation other than floor, keeps the move as given.
        if (collision == CollisionType.NO_PHYSIC || orientation != Model3D.Orientation.floor) return;
        final float floor = scene.hasRoom() ? scene.roomObject.getWorldBoundingBox().getFaceCenterNegY().y : 0f;
        final float bottom = object.getWorldBoundingBox().getFaceCenterNegY().y;
        // E.g. with the floor at 0 and the bottom at -0.2, the object moves up by 0.2 and its
        // bottom face rests on the floor; a bottom on or above the floor is left alone.
        if (bottom < floor) object.setPosition(0f, floor - bottom, 0f, true);
    }
}
