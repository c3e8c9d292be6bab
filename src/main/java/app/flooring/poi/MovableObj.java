/*
 * An abstract SimpleObj carrying the flags and listener its subclasses read while moving, plus
 * attachTo to move it from one parent to another.
 */
package app.flooring.poi;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * A scene object that moves itself in its per-frame update, such as a cursor following the view
 * ray; tracking tells whether it currently follows.
 */
public abstract class MovableObj extends SimpleObj {

    /**
     * Starts false until attachTo or a caller sets it.
     */
    public boolean tracking;
    /** Whether its position snaps to the points it passes near. */
    public boolean snapping = true;
    /** Told where, and turned how, the object is when the user places it. */
    public PlaceListener placeListener;

    public MovableObj(final BasicObj parent) {
        super(parent);
    }

    /**
     * Leaves the children of the object it hangs from for those of {@code support} (none when
     * null), so that removing the former no longer removes it, and follows or not from now on.
     */
    public void attachTo(final BasicObj support, final boolean tracking) {
        final BasicObj holder = getParent();
        if (holder instanceof ComposedObj) {
            ((ComposedObj) holder).children.removeValue(this, true);
        }
        // A null support fails instanceof, so the object ends up in no child list, yet tracking is
        // still updated.
        if (support instanceof ComposedObj) {
            ((ComposedObj) support).addChild(this);
        }
        this.tracking = tracking;
    }

    public interface PlaceListener {
        void onPlace(Vector3 point, Quaternion rotation);
    }
}
