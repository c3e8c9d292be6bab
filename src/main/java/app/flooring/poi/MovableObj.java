package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * A scene object that moves itself in its per-frame update, such as a cursor following the view
 * ray; tracking tells whether it currently follows.
 */
public abstract class MovableObj extends SimpleObj {

    public boolean tracking;

    public MovableObj(final BasicObj parent) {
        super(parent);
    }
}
