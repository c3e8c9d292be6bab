/*
 * Keeps a body in Referencer's body list while physicalSupport is true: setting the flag adds or
 * removes it, and every bounding update adds it again while it stays a support. physicMode
 * defaults to box collision. unRefBody removes the body without clearing the flag, so the next
 * bounding update registers it again.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.ui.picking.CollisionType;

/**
 * A scene object with a body for the physics of placement: the shape it collides with, and whether
 * other objects can rest on it. Supports are kept in the {@link Referencer}'s body list, which
 * placement picks against.
 */
public abstract class PhysicBody extends Pickable {

    public CollisionType physicMode = CollisionType.BOX_COLLISION;

    public boolean physicalSupport;

    public CollisionType getPhysicMode() {
        return physicMode;
    }

    public void setPhysicMode(final CollisionType physicMode) {
        this.physicMode = physicMode;
    }

    /**
     * A support joins the body list (once its world box is valid) and leaves it when unset.
     */
    public void setPhysicalSupport(final boolean physicalSupport) {
        this.physicalSupport = physicalSupport;
        // Adding happens on every true set, even when the flag was already true.
        if (physicalSupport) {
            Referencer.addBody(this);
        } else {
            Referencer.removeBody(this);
        }
    }

    public boolean isPhysicalSupport() {
        return physicalSupport;
    }

    /**
     * Called after the transform changed; the boxes themselves are recomputed lazily, so only the
     * registration of a support needs refreshing, as its world box may have become valid.
     */
    @Override
    public void updateBounding(final boolean multi, final boolean isReflection) {
        if (physicalSupport) Referencer.addBody(this);
    }

    @Override
    public void resetBounding() {
        // A reset takes the same path as an update, so it only re-registers a support.
        updateBounding(false, false);
    }

    /**
     * Takes the body out of the body list, e.g. when its object is removed.
     */
    public void unRefBody() {
        Referencer.removeBody(this);
    }
}
