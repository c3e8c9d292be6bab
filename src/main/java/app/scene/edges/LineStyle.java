/*
 * A holder object made as a child of an overlay on each rebuild. BoxView and SideView attach their
 * LineShape to it, so the lines are removed when the overlay clears its children.
 */
package app.scene.edges;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.ui.picking.CollisionType;

/**
 * Child object of an overlay that carries its line component, so that clearing the overlay's
 * children also drops the lines drawn last time.
 */
public final class LineStyle extends SimpleObj {

    public LineStyle(final BasicObj overlay) {
        super(overlay);
        setName("LineStyle");
        // Lines are drawn only: never picked, never pushed by physics.
        setSelectable(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
        setPhysicalSupport(false);
    }
}
