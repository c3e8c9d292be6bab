package collision.obb;

import com.badlogic.gdx.math.Vector3;

/**
 * Spatial index of the furniture placed in a room, kept by the room controller; center is the
 * reference point that the placed group is arranged around.
 */
public class SpatialIndex {

    public final Vector3 center = new Vector3();
}
