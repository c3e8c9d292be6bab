/*
 * A non-selectable child object holding a final Listener reference set at construction; the
 * Listener interface declares no methods here.
 */
package app.engine.scene.view.gdx.overlay;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * The 2D widget that hosts picking on screen (kept near the top right corner by the engine), for
 * the listener the host gave the engine.
 */
public class PickingHost extends SimpleObj {

    /**
     * The host side told about picks.
     */
    public interface Listener {
    }

    public final Listener listener;

    public PickingHost(final BasicObj parent, final Listener listener) {
        super(parent);
        this.listener = listener;
        setSelectable(false);
    }
}
