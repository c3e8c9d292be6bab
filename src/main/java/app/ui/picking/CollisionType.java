/*
 * Enumerates three collision kinds: no physics, box collision and hull collision.
 */
package app.ui.picking;

public enum CollisionType {
    NO_PHYSIC,
    BOX_COLLISION,
    HULL_COLLISION
}
