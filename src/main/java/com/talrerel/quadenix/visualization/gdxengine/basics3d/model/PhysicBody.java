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
        if (physicalSupport) {
            Referencer.addBody(this);
        } else {
            Referencer.removeBody(this);
        }
    }

    public boolean isPhysicalSupport() {
        return physicalSupport;
    }
}
