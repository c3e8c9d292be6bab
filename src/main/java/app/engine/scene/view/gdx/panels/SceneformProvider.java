/*
 * Subclass of AngleDragTool that zeroes its three angle fields on reset and turns the selected
 * Furniture2 objects in rotateObjects. Each object turns about a world axis chosen by the
 * orientation: Y for floor and ceiling, Z for wall. Any other orientation turns nothing and
 * reports 0. The environment is only stored here, for drawing.
 */
package app.engine.scene.view.gdx.panels;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.flooring.poi.Furniture2;
import app.quadenix.room.layout.RoomController;
import app.scene.tool.AngleDragTool;
import engine.collections.InnerArray;

/**
 * The rotation panel of the scene (the touch controller's rotate tool): turns the selection about
 * the normal of its support, drawn under the lights of the scene world.
 */
public class SceneformProvider extends AngleDragTool {

    /**
     * Lights of the world the panel's grid is drawn in, shared by the three panels.
     */
    public final Environment environment;

    public SceneformProvider(final BasicObj parent, final RoomController scene, final Environment environment) {
        // The panel looks through the scene's own camera.
        super(parent, scene, scene.scene.camera);
        this.environment = environment;
    }

    /**
     * Forgets the rotation so far, so the next one starts from a zero angle.
     */
    @Override
    public void reset() {
        currentAngle = 0f;
        referenceAngle = 0f;
        angleOffset = 0f;
    }

    /**
     * Turns the objects by the angle, about Y for floor and ceiling objects and about Z (the wall's
     * normal) for wall objects; objects held by both the floor and a wall cannot turn. Together,
     * the objects turn about the given centre; otherwise each turns about its own centre.
     *
     * @return the angle applied, in degrees
     */
    @Override
    public float rotateObjects(final InnerArray<Furniture2> selected, final float degrees, final Model3D.Orientation orientation, final boolean together, final Vector3 center) {
        final Vector3 axis;
        switch (orientation) {
            case floor:
            case ceiling:
                axis = Vector3.Y;
                break;
            case wall:
                axis = Vector3.Z;
                break;
            // This branch returns before any object is touched, so the caller sees no angle
            // applied.
            default:
                return 0f;
        }
        for (final Furniture2 object : selected) {
            // Turning together about one center also moves each object around that center, while
            // the other case turns each object in place about getCenteredPos; e.g. 180 degrees
            // together about the point between two objects swaps their sides.
            object.rotateAround(axis, degrees, together ? center : object.getCenteredPos(), true);
        }
        // The angle is returned once, not per object, and is the same even when the selection is
        // empty.
        return degrees;
    }
}
