/*
 * One public flag with a setter; it starts false, so the collision response stays off until
 * switched on.
 */
package app.ui.input;

/**
 * Switch for the collision response applied while furniture slides on the floor: the touch
 * controller turns it on for plain moves and the movers read enabled before resolving overlaps.
 */
public class PhysicsSolver {

    public boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
