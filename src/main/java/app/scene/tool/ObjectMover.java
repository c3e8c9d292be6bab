/*
 * Moves several furniture objects by one shared offset so they keep their spacing, optionally
 * recording them in the scene's history. moveTo is built on moveGroup: it works out the group's
 * mean centre and turns the target position into the offset that moveGroup then applies to every
 * object.
 */
package app.scene.tool;

import com.badlogic.gdx.math.Vector3;

import app.flooring.poi.Furniture2;
import app.quadenix.room.layout.RoomController;
import engine.collections.InnerArray;

/**
 * Moves groups of furniture of a scene together, keeping their layout.
 */
public class ObjectMover {

    public final RoomController scene;

    public ObjectMover(final RoomController scene) {
        this.scene = scene;
    }

    /**
     * Moves every object by the offset; with record, the new positions go in the scene's history.
     */
    public void moveGroup(final InnerArray<Furniture2> objects, final Vector3 offset, final boolean record) {
        for (final Furniture2 object : objects) {
            object.setPosition(offset.x, offset.y, offset.z, true);
        }
        if (record) scene.recordSnapshot(objects);
    }

    /**
     * Moves the group so that the average of its objects' centres lands on the position.
     */
    public void moveTo(final InnerArray<Furniture2> objects, final Vector3 position, final boolean record) {
        // An empty group returns at once, since dividing by a size of zero would give a non-finite
        // centre.
        if (objects.size == 0) return;
        final Vector3 center = new Vector3();
        for (final Furniture2 object : objects) {
            center.add(object.getCenteredPos());
        }
        center.scl(1f / objects.size);
        // Example: centres (0,0,0) and (2,0,0) average to (1,0,0), so a target of (5,0,0) gives an
        // offset of (4,0,0). The target is copied first, so the caller's vector is left unchanged.
        moveGroup(objects, position.cpy().sub(center), record);
    }
}
