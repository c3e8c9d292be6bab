/*
 * Pick handler whose only effect is a true value on its signal subject, which it disposes when it
 * is disposed itself.
 */
package app.ui.selection;

import app.subject.Subject;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

/**
 * Handler that emits a signal for every ticket it receives
 */
public class ActivationHandler extends InteractionHandlers.Handler2 {
    public final Subject<Boolean> signal;

    public ActivationHandler() {
        this.signal = new Subject<Boolean>();
    }

    @Override
    public boolean handle(Referencer.Ticket set) {
        signal.emit(true);
        // Reports the ticket as handled whether or not it hit anything.
        return true;
    }

    @Override
    public void dispose() {
        if (signal != null) {
            signal.dispose();
        }
    }
}
