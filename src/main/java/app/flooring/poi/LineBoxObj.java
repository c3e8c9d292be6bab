/*
 * Draws the twelve edges of an oriented bounding box as a one-color wireframe with line width 3,
 * on a scene object that takes no part in physics, support or selection. The constructor copies
 * the eight corners and adds four lines around the corners whose names start with min. It adds
 * four more around those starting with max, and four joining each min corner to its max
 * counterpart. The resulting LineMesh is then attached through the component registry. Its
 * bounding box and hull queries return new default-constructed instances, not anything derived
 * from the box it draws.
 */
package app.flooring.poi;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.lines.LineMesh;
import app.geom.vector4.Color2;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.ui.picking.CollisionType;

public final class LineBoxObj extends SimpleObj {
    public LineBoxObj(final BasicObj parent, final OrientedBoundingBox bbox, final Color2 colorDesc) {
        super(parent);
        this.setName("LineBox");
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.setPhysicalSupport(false);
        this.setSelectable(false);
        final LineMesh builder = new LineMesh();
        // Corners go into local vectors so the box's own corner fields are only read.
        final Vector3 minMinMin = new Vector3();
        final Vector3 minMinMax = new Vector3();
        final Vector3 minMaxMin = new Vector3();
        final Vector3 minMaxMax = new Vector3();
        final Vector3 maxMinMin = new Vector3();
        final Vector3 maxMinMax = new Vector3();
        final Vector3 maxMaxMin = new Vector3();
        final Vector3 maxMaxMax = new Vector3();
        minMinMin.set(bbox.cornerMinMinMin);
        minMinMax.set(bbox.cornerMinMinMax);
        minMaxMin.set(bbox.cornerMinMaxMin);
        minMaxMax.set(bbox.cornerMinMaxMax);
        maxMinMin.set(bbox.cornerMaxMinMin);
        maxMinMax.set(bbox.cornerMaxMinMax);
        maxMaxMin.set(bbox.cornerMaxMaxMin);
        maxMaxMax.set(bbox.cornerMaxMaxMax);
        // Loop over the min corners: MinMin, MinMax, MaxMax, MaxMin and back to MinMin, so
        // neighbours differ in one index and the four lines close a face.
        builder.addLine(minMinMin.x, minMinMin.y, minMinMin.z, minMinMax.x, minMinMax.y,
                minMinMax.z, colorDesc);
        builder.addLine(minMinMax.x, minMinMax.y, minMinMax.z, minMaxMax.x, minMaxMax.y,
                minMaxMax.z, colorDesc);
        builder.addLine(minMaxMax.x, minMaxMax.y, minMaxMax.z, minMaxMin.x, minMaxMin.y,
                minMaxMin.z, colorDesc);
        builder.addLine(minMaxMin.x, minMaxMin.y, minMaxMin.z, minMinMin.x, minMinMin.y,
                minMinMin.z, colorDesc);
        // The same closed loop over the four max corners.
        builder.addLine(maxMinMin.x, maxMinMin.y, maxMinMin.z, maxMinMax.x, maxMinMax.y,
                maxMinMax.z, colorDesc);
        builder.addLine(maxMinMax.x, maxMinMax.y, maxMinMax.z, maxMaxMax.x, maxMaxMax.y,
                maxMaxMax.z, colorDesc);
        builder.addLine(maxMaxMax.x, maxMaxMax.y, maxMaxMax.z, maxMaxMin.x, maxMaxMin.y,
                maxMaxMin.z, colorDesc);
        builder.addLine(maxMaxMin.x, maxMaxMin.y, maxMaxMin.z, maxMinMin.x, maxMinMin.y,
                maxMinMin.z, colorDesc);
        // Joins each min corner to the max corner with the same remaining indices, e.g. MinMinMin
        // to MaxMinMin, giving the last four edges.
        builder.addLine(minMinMin.x, minMinMin.y, minMinMin.z, maxMinMin.x, maxMinMin.y,
                maxMinMin.z, colorDesc);
        builder.addLine(minMinMax.x, minMinMax.y, minMinMax.z, maxMinMax.x, maxMinMax.y,
                maxMinMax.z, colorDesc);
        builder.addLine(minMaxMax.x, minMaxMax.y, minMaxMax.z, maxMaxMax.x, maxMaxMax.y,
                maxMaxMax.z, colorDesc);
        builder.addLine(minMaxMin.x, minMaxMin.y, minMaxMin.z, maxMaxMin.x, maxMaxMin.y,
                maxMaxMin.z, colorDesc);
        // Set after the lines are added and before attaching, so the registered mesh carries width
        // 3.
        builder.lineWidth = 3.0f;
        ComponentRegistry.getInstance().attachSystems(this, builder);
    }

    @Override
    public OrientedBoundingBox getObjectBoundingBox() {
        // Returns a fresh default box rather than one built from bbox, so code measuring this
        // object does not get the drawn box.
        return new OrientedBoundingBox();
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(final Matrix4 modelMat, final Vector3 reuse) {
        return new OrientedBoundingBox();
    }

    @Override
    public Hull getObjectHull() {
        return new Hull();
    }

    @Override
    public Hull getWorldHull() {
        return new Hull();
    }
}
