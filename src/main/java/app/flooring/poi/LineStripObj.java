/*
 * Draws a polyline through the given points as a one-color LineMesh of width 20, on a
 * non-selectable object without physics. It also holds the cyan default color that callers can
 * pass in.
 */
package app.flooring.poi;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.lines.LineMesh;
import app.geom.vector4.Color2;
import app.geom.vector4.Colors;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.ui.picking.CollisionType;

public class LineStripObj extends SimpleObj {
    public static Color2 defaultColor;

    public LineStripObj(final BasicObj parent, final Color2 colorDesc, final Array<Vector3> points) {
        super(parent);
        this.setName("LineStrip");
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.setSelectable(false);
        final LineMesh builder = new LineMesh();
        // Adds one line per consecutive pair, so n points give n - 1 lines; with zero or one point
        // the loop does not run and the mesh is empty.
        for (int i = 0; i < points.size - 1; ++i) {
            final Vector3 p1 = points.get(i);
            final Vector3 p2 = points.get(i + 1);
            builder.addLine(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, colorDesc);
        }
        builder.lineWidth = 20.0f;
        ComponentRegistry.getInstance().attachSystems(this, builder);
    }

    static {
        LineStripObj.defaultColor = Colors.CYAN;
    }
}
