/*
 * A SimpleObj attached to the given parent and made non-selectable at construction.
 * CategoryReference is an empty nested interface that carries the host's reference to the engine.
 */
package app.engine.scene.view.gdx.objects;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * An object the engine draws over the scene for the UI; the engine removes it when disposed.
 */
public class OverlayObject extends SimpleObj {

    /**
     * The UI side that the overlay refers the user to, handed to the engine at creation.
     */
    public interface CategoryReference {
    }

    public OverlayObject(final BasicObj parent) {
        super(parent);
        setSelectable(false);
    }
}
