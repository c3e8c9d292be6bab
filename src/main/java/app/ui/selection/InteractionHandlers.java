/*
 * Registry of pick handlers in a libGDX Array; each Handler2 takes a picking ticket, returns
 * whether it handled it, and carries an active flag that starts true.
 */
package app.ui.selection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

/**
 * Holds the registered interaction handlers
 */
public class InteractionHandlers implements Disposable {

    public final Array<Handler2> handlers;

    public InteractionHandlers() {
        this.handlers = new Array<>();
    }

    @Override
    public void dispose() {
        // Only empties the array; the handlers' own dispose methods are not called here.
        handlers.clear();
    }

    public static abstract class Handler2 implements Disposable {
        public boolean active = true;

        /** Handles a ticket from scene picking */
        public abstract boolean handle(Referencer.Ticket set);
    }
}
