package collision.obb;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import app.flooring.poi.Segment;
import app.ui.picking.GeometryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Oriented bounding box: a center, three unit axes and the box dimensions along them.
 */
public class OrientedBoundingBox extends Hull implements Serializable {

    public enum Face {
        FACE_X_POS,
        FACE_X_NEG,
        FACE_Y_POS,
        FACE_Y_NEG,
        FACE_Z_POS,
        FACE_Z_NEG,
        FACE_ERROR
    }

    // OBB corners
    public final Vector3 cornerMinMinMin = new Vector3();
    public final Vector3 cornerMinMinMax = new Vector3();
    public final Vector3 cornerMinMaxMax = new Vector3();
    public final Vector3 cornerMinMaxMin = new Vector3();
    public final Vector3 cornerMaxMinMin = new Vector3();
    public final Vector3 cornerMaxMinMax = new Vector3();
    public final Vector3 cornerMaxMaxMax = new Vector3();
    public final Vector3 cornerMaxMaxMin = new Vector3();
    // OBB edges

    public final Segment edgeHG = new Segment();
    public final Segment edgeIF = new Segment();
    public final Segment edgeHI = new Segment();
    public final Segment edgeFG = new Segment();
    public final Segment edgeDC = new Segment();
    public final Segment edgeEB = new Segment();
    public final Segment edgeBC = new Segment();
    public final Segment edgeED = new Segment();
    public final Segment edgeDH = new Segment();
    public final Segment edgeCG = new Segment();
    public final Segment edgeEI = new Segment();
    public final Segment edgeFB = new Segment();
    public final Vector3 pivot = new Vector3();
    public final ArrayList<Segment> edges = new ArrayList<>(Arrays.asList(edgeDH, edgeCG, edgeEI, edgeFB,
            edgeHG, edgeIF, edgeDC, edgeEB,
            edgeBC, edgeED, edgeHI, edgeFG));
    // center, dimensions and vertices are declared in BoundingVolume

    // dimension along 3 axis gives extents in 2 direction
    // width along x
    // height along y
    // depth along z
    // dimension = 2 * extent
    // extent is distance from center
    // orientation
    public Vector3 axisZ = new Vector3(); // depth (0, 0, 1)
    public Vector3 axisX = new Vector3(); // width (1, 0, 0)
    public Vector3 axisY = new Vector3(); // height (0, 1, 0)
    // This matrix transform from world axis to OBB axis
    public Matrix3 rotation = new Matrix3();
    public OrientedBoundingBox() {
        setFrame(new Vector3(), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(), new Vector3(), new Vector3());
    }

    /**
     * Invalid offsets are ignored. The center is rounded after each move, and only the corners
     * follow; the edges are rebuilt by updateCorners.
     */
    public OrientedBoundingBox moveBy(Vector3 offset) {
        if (GeometryUtils.isFiniteVector(offset)) {
            GeometryUtils.roundToDecimals(center.add(offset), 1000);
            updateCorners();
        }
        return this;
    }

    @Override
    public boolean isValid() {
        // Infinity or NaN counts only when it is in all three dimensions. A box after reset has
        // all dimensions infinite, so it is invalid.
        return !dimensions.isZero() &&
                !axisZ.isZero() &&
                !axisX.isZero() &&
                !axisY.isZero() &&
                !(Float.isInfinite(dimensions.x) && Float.isInfinite(dimensions.y) &&
                        Float.isInfinite(dimensions.z)) &&
                !(Float.isNaN(dimensions.x) && Float.isNaN(dimensions.y) &&
                        Float.isNaN(dimensions.z));

    }

    @Override
    public Hull transform(Matrix4 trn) {
        transformBy(trn);
        return this;
    }

    @Override
    public void setPivot(Vector3 pivot) {
        this.pivot.set(pivot);
    }

    @Override
    public void rotate(Quaternion rotation) {
        Vector3 corner = center.cpy().sub(pivot);
        center.sub(corner);
        GeometryUtils.roundToDecimals(axisX.set(Vector3.X.cpy().mul(rotation)), 1000);
        GeometryUtils.roundToDecimals(axisY.set(Vector3.Y.cpy().mul(rotation)), 1000);
        GeometryUtils.roundToDecimals(axisZ.set(Vector3.Z.cpy().mul(rotation)), 1000);
        GeometryUtils.roundToDecimals(corner.mul(this.rotation), 1000);
        // rotation has to be rebuilt before updateCorners and before the second corner.mul,
        // because both read this.rotation.
        this.rotation = buildRotation(new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)), new ArrayList<>(
                Arrays.asList(axisX, axisY, axisZ)));
        updateCorners();
        // This is the Quaternion parameter, not the field rotation.
        GeometryUtils.roundToDecimals(corner.mul(rotation), 1000);
        center.add(corner);
        shiftCorners(corner);
    }

    @Override
    public Hull translate(Vector3 translation) {
        moveBy(translation);
        return this;
    }

    /**
     * Process:
     * <p>
     * Convert the bounding box corners from world space → local OBB space using the
     * rotation matrix
     * <p>
     * Check if the point lies inside the axis-aligned box formed by the local OBB
     * corners
     * In local OBB space, the box is axis-aligned (just like a normal AABB)
     * <p>
     * Remember: every vector form worldSpace is defined from origin, hence need to
     * subtract the center to get a vector from the box's center
     */
    public boolean containsPoint(Vector3 v) {
        Vector3 minWorld = cornerMinMinMin.cpy().sub(center).mul(rotation);
        Vector3 maxWorld = cornerMaxMaxMax.cpy().sub(center).mul(rotation);
        Vector3 vtx = (v.cpy().sub(center)).mul(rotation);

        BoundingBox bounding = new BoundingBox(GeometryUtils.roundToDecimals(minWorld, 10), GeometryUtils.roundToDecimals(maxWorld, 10));
        return bounding.contains(GeometryUtils.roundToDecimals(vtx, 10));
    }

    public boolean intersects(OrientedBoundingBox box) {
        Vector3 result = new Vector3();
        return computeOverlap(box, result);
    }

    /**
     * Separating-axis test against another box (the three axes of each box and their nine
     * crossings). With touching, boxes whose faces only meet (within 0.01) count as intersecting.
     */
    public boolean intersects(OrientedBoundingBox other, boolean touching) {
        Vector3 offset = other.center.cpy().sub(center);
        Vector3[] mine = {axisX, axisY, axisZ};
        Vector3[] theirs = {other.axisX, other.axisY, other.axisZ};
        ArrayList<Vector3> axes = new ArrayList<>(Arrays.asList(axisX.cpy(), axisY.cpy(), axisZ.cpy(),
                other.axisX.cpy(), other.axisY.cpy(), other.axisZ.cpy()));
        for (Vector3 a : mine) {
            for (Vector3 b : theirs) {
                Vector3 cross = a.cpy().crs(b);
                // Parallel axes give no new separating direction.
                if (cross.len2() > 1e-6f) axes.add(cross.nor());
            }
        }
        for (Vector3 axis : axes) {
            if (axis.isZero()) continue;
            axis.nor();
            float gap = Math.abs(offset.dot(axis)) - radiusAlong(axis) - other.radiusAlong(axis);
            if (touching ? gap > 0.01f : gap >= -0.01f) return false;
        }
        return true;
    }

    /**
     * How far this box reaches into other along direction, as a vector along direction: moving
     * this box by its negation takes it out of other along that line. Zero when they do not
     * overlap along it.
     */
    public Vector3 penetration(Vector3 direction, OrientedBoundingBox other) {
        if (direction.isZero()) return new Vector3();
        Vector3 axis = direction.cpy().nor();
        float along = other.center.cpy().sub(center).dot(axis);
        float depth = radiusAlong(axis) + other.radiusAlong(axis) - Math.abs(along);
        if (depth <= 0) return new Vector3();
        return axis.scl(Math.signum(along) * depth);
    }

    /**
     * Clearance that separationFrom restores between two boxes, in scene units.
     */
    public static final float CLEARANCE = 100f;

    /**
     * The move that takes this box away from other, along the line from other's center to this
     * one, until the gap between them along that line is CLEARANCE. Zero when they are already
     * that far apart or share a center.
     */
    public Vector3 separationFrom(OrientedBoundingBox other) {
        Vector3 axis = center.cpy().sub(other.center);
        if (axis.isZero()) return new Vector3();
        axis.nor();
        float gap = Math.abs(other.center.cpy().sub(center).dot(axis)) - radiusAlong(axis) - other.radiusAlong(axis);
        if (gap >= CLEARANCE) return new Vector3();
        return axis.scl(CLEARANCE - gap);
    }

    /**
     * The gap between this box and other along the line from this center to other's, as a vector
     * pointing toward other; moving this box by it brings the two into contact along that line.
     * Zero when they already touch or overlap along it, or share a center.
     */
    public Vector3 getSeparation(OrientedBoundingBox other) {
        Vector3 axis = other.center.cpy().sub(center);
        if (axis.isZero()) return new Vector3();
        float distance = axis.len();
        axis.scl(1f / distance);
        float gap = distance - radiusAlong(axis) - other.radiusAlong(axis);
        return gap <= 0 ? new Vector3() : axis.scl(gap);
    }

    /**
     * Half the length of this box's shadow on a unit axis.
     */
    private float radiusAlong(Vector3 axis) {
        return Math.abs(axisX.dot(axis)) * dimensions.x * 0.5f
                + Math.abs(axisY.dot(axis)) * dimensions.y * 0.5f
                + Math.abs(axisZ.dot(axis)) * dimensions.z * 0.5f;
    }

    public boolean computeOverlap(OrientedBoundingBox b, Vector3 result) {
        // For every corner of b, looks for the axis of this box along which the corner lies
        // outside on exactly one side, beyond the 0.1 tolerance, and records the signed distance
        // back to that face. Across corners, result keeps the largest such push; the method
        // returns true only when no corner produced one.
        float[] mins = new float[]{-0.5f * dimensions.x, -0.5f * dimensions.y, -0.5f * dimensions.z};
        float[] maxs = new float[]{0.5f * dimensions.x, 0.5f * dimensions.y, 0.5f * dimensions.z};
        Vector3[] axes = {axisX, axisY, axisZ};
        Vector3 axis = new Vector3();
        float tMin;
        // getCorners returns b's live corners, which are only read here.
        for (Vector3 edge : b.getCorners()) {
            tMin = Float.MAX_VALUE;
            axis.set(0, 0, 0);
            // Each corner is projected onto this box's axes, then center's projection on the same
            // axis is subtracted. This lines up with mins and maxs for any orientation and
            // position of the box.
            float[] t = new float[]{
                    edge.dot(axisX) - center.dot(axisX),
                    edge.dot(axisY) - center.dot(axisY),
                    edge.dot(axisZ) - center.dot(axisZ)
            };
            for (int i = 0; i < 3; i++) {
                // The two tests differ only when the value is past one bound. Inside both bounds,
                // or past both, the axis is skipped.
                if (GeometryUtils.isAtLeast(t[i], mins[i], 0.1f) != GeometryUtils.isAtMost(t[i], maxs[i], 0.1f)) {
                    float r;
                    // r carries a sign: negative when the corner is past the max face, positive
                    // when it is past the min face. The smaller value wins, so pushes toward the
                    // min side are taken first.
                    if (GeometryUtils.isAtLeast(t[i], mins[i], 0.1f)) r = maxs[i] - t[i];
                    else r = mins[i] - t[i];
                    if (tMin > r) {
                        tMin = r;
                        axis.set(axes[i]);
                    }
                }
            }
            // The first nonzero axis is always accepted. After that, a corner replaces result only
            // when its push is longer than result's component along that corner's axis.
            if (((result.isZero() && !axis.isZero())) || (tMin != Float.MAX_VALUE && Math.abs(tMin) > Math.abs(result.dot(axis)))) {
                result.set(axis).scl(tMin);
            }
        }
        return result.isZero();
    }

    public final void shiftCorners(Vector3 trns) {
        cornerMinMinMin.add(trns);
        cornerMinMinMax.add(trns);
        cornerMinMaxMax.add(trns);
        cornerMinMaxMin.add(trns);
        cornerMaxMinMin.add(trns);
        cornerMaxMinMax.add(trns);
        cornerMaxMaxMax.add(trns);
        cornerMaxMaxMin.add(trns);
    }

    @Override
    public OrientedBoundingBox copy() {
        return new OrientedBoundingBox(center.cpy(), axisX.cpy(), axisY.cpy(), axisZ.cpy(), dimensions.cpy(), pivot.cpy());
    }

    /**
     * When p is already inside, the result is a new copy and this box is left unchanged.
     */
    public OrientedBoundingBox include(Vector3 p) {
        if (containsPoint(p)) return copy();
        else if (!isValid() && !isEmpty()) {
            Vector3 min = p;
            Vector3 max = p;
            // new bounding box with corner diagonal
            setFrame(midpoint(min, max), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(),
                    max.cpy().sub(min).set(Math.abs(max.x - min.x), Math.abs(max.y - min.y), Math.abs(max.z - min.z)), midpoint(min, max));
            return this;
        } else {            // grow the box in its local space
            // In the general case the box grows along its own axes. The corner extremes and p are
            // compared in local space, and the new center is taken back to world space. The axes
            // and the pivot stay the same.
            Matrix3 invRotation = new Matrix3(rotation).inv();
            Vector3 minWorld = cornerMinMinMin.cpy().sub(center).mul(rotation);
            Vector3 maxWorld = cornerMaxMaxMax.cpy().sub(center).mul(rotation);
            Vector3 pVtx = p.cpy().sub(center).mul(rotation);
            // adjust bounding box corner diagonal
            minWorld.set(Math.min(minWorld.x, pVtx.x), Math.min(minWorld.y, pVtx.y), Math.min(minWorld.z, pVtx.z));
            maxWorld.set(Math.max(maxWorld.x, pVtx.x), Math.max(maxWorld.y, pVtx.y), Math.max(maxWorld.z, pVtx.z));
            Vector3 dimension = maxWorld.cpy().sub(minWorld);
            Vector3 boxCenter = midpoint(minWorld.mul(invRotation).add(center), maxWorld.mul(invRotation).add(center));
            setFrame(boxCenter, axisX, axisY, axisZ, dimension, pivot);
        }
        return this;
    }

    // grows this box so that it includes every corner of the given one
    public OrientedBoundingBox include(OrientedBoundingBox b) {
        if (isValid() || isEmpty()) {
            Vector3[] vertices = b.copyCorners();
            OrientedBoundingBox result = this.copy();
            // The return value is ignored. This relies on include mutating result whenever a point
            // lies outside it.
            for (Vector3 point : vertices) result.include(point);
            this.setFrom(result);
        } else if (b.isValid() || b.isEmpty()) this.setFrom(b);
        else return new OrientedBoundingBox();
        return this;
    }

    /**
     * Initialize bounding box with extents and offset from center.
     *
     * @param dimension diemsion of bounding box
     * @param posOffset extra size added on the positive side along local X, Y, and Z respectively
     * @param negOffset extra size added on the negative side along local X, Y, and Z respectively
     */
    public void setBounds(Vector3 dimension, Vector3 posOffset, Vector3 negOffset) {
        dimensions.set(dimension.x + negOffset.x + posOffset.x, dimension.y + negOffset.y + posOffset.y,
                dimension.z + negOffset.z + posOffset.z);
        center.add(axisX.cpy().scl(posOffset.x / 2)).add(axisY.cpy().scl(posOffset.y / 2)).add(axisZ.cpy()
                .scl(posOffset.z / 2));
        center.add(axisX.cpy().scl(-1).scl(negOffset.x / 2)).add(axisY.cpy().scl(-1).scl(negOffset.y / 2))
                .add(axisZ.cpy().scl(-1).scl(negOffset.z / 2));
        updateCorners();
    }

    /**
     * @return copy of the local X axis
     */
    public Vector3 getAxisX() {
        return axisX.cpy();
    }

    /**
     * @return copy of the local Y axis
     */
    public Vector3 getAxisY() {
        return axisY.cpy();
    }

    /**
     * @return copy of the local Z axis
     */
    public Vector3 getAxisZ() {
        return axisZ.cpy();
    }


    /**
     * Gets the center of the face on the negative local Z side
     *
     * @return the vector
     */
    public Vector3 getFaceCenterNegZ() {
        return center.cpy().add(axisZ.cpy().scl(-1).setLength(dimensions.z / 2));
    }

    /**
     * Gets the center of the face on the negative local Y side
     *
     * @return the vector
     */
    public Vector3 getFaceCenterNegY() {
        return center.cpy().add(axisY.cpy().scl(-1).setLength(dimensions.y / 2));
    }

    public Vector3 getCenter(Vector3 out) {
        return out.set(center);
    }


    //Rotation matrix that rotate (rotated x-axis to x-axis) where rotated x-axis is the x-axis when the two set of axis are
    // aligned.
    public final Matrix3 buildRotation(ArrayList<Vector3> axis1, ArrayList<Vector3> axis2) {
        // Each entry is the dot product of one box axis with one world axis. With axis2 equal to
        // the world axes this gives the identity. Callers use mul(rotation) to take world vectors
        // into box-local coordinates.
        Matrix3 transform = new Matrix3();
        float[] dot = new float[9];
        for (int i = 0; i < 3; i++) {
            Vector3 a = axis2.get(i);
            for (
                    int j = 0; j < 3; j++) {
                Vector3 b = axis1.get(j);
                dot[i * 3 + j] = a.dot(b);
            }
        }
        transform.set(dot).transpose();
        return transform;
    }

    /**
     * Returns a copy of the nearest corner. On equal distances the first corner in copyCorners
     * order is kept.
     */
    public Vector3 nearestCorner(Vector3 position) {
        Vector3[] vertices = copyCorners();
        Vector3 result = null;
        float size = Float.POSITIVE_INFINITY, tempSize;
        for (Vector3 v : vertices) {
            tempSize = position.dst(v);
            if (tempSize < size) {
                size = tempSize;
                result = v;
            }
        }
        return result;
    }

    public final Vector3[] getCorners() {
        return new Vector3[]{cornerMinMinMin, cornerMinMinMax, cornerMinMaxMin, cornerMinMaxMax, cornerMaxMaxMax,
                cornerMaxMaxMin, cornerMaxMinMax, cornerMaxMinMin};
    }

    /**
     * Gets the rotation from the world X axis to the local X axis
     *
     * @return the Quaternion
     */
    public Quaternion getOrientation() {
        // This covers only the turn of X onto axisX. Any rotation about axisX is not included.
        return new Quaternion().setFromCross(Vector3.X.cpy(), axisX.cpy());
    }

    /**
     * For each of the three groups of four edges in {@link #edges}, stores in toFill the edge whose two ends are on
     * screen and that has the lowest world y, ties going to the edge nearest the camera.
     * <p>
     * toFill is padded with nulls to at least 3 entries; an entry is left as it is when no edge of its group is on
     * screen, so always check for null before using an element.
     *
     * @param toFill list receiving one edge per group
     * @param camera camera used to project the edges
     */
    public void collectVisibleEdges(List<Segment> toFill, PerspectiveCamera camera) {
        while (toFill.size() < 3) toFill.add(null);
        for (int axisIndex = 0; axisIndex < 3; ++axisIndex) {
            float currentWorldMin = Float.MAX_VALUE;
            float currentScreenMin = Float.MAX_VALUE;
            for (int edgeIndex = axisIndex * 4; edgeIndex < (axisIndex * 4) + 4; ++edgeIndex) {
                Segment seg = edges.get(edgeIndex);
                Vector3 screenEdge1 = camera.project(seg.start.cpy());
                Vector3 screenEdge2 = camera.project(seg.end.cpy());
                if (GeometryUtils.screenBounds.contains(screenEdge1.x, screenEdge1.y) &&
                        GeometryUtils.screenBounds.contains(screenEdge2.x, screenEdge2.y)) {
                    // z of a projected point is screen depth, so the smaller value is the end
                    // nearer the camera.
                    float irrelevantScreenMin = Math.min(screenEdge1.z, screenEdge2.z);

                    // Lowest world y wins
                    // Ties go to the smallest depth
                    float newWorldMin = Math.min(seg.start.y, seg.end.y);
                    // World heights within 0.01 count as a tie, which is then settled by the
                    // smaller depth.
                    if (newWorldMin < currentWorldMin ||
                            (GeometryUtils.nearlyEqual(newWorldMin, currentWorldMin, 0.01f) &&
                                    irrelevantScreenMin < currentScreenMin)) {
                        currentWorldMin = newWorldMin;
                        currentScreenMin = irrelevantScreenMin;
                        toFill.set(axisIndex, seg);
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrientedBoundingBox)) return false;
        boolean result;
        OrientedBoundingBox obb = (OrientedBoundingBox) o;
        result = center.equals(obb.center) &&
                dimensions.equals(obb.dimensions) &&
                cornerMinMinMin.equals(obb.cornerMinMinMin) &&
                cornerMinMinMax.equals(obb.cornerMinMinMax) &&
                cornerMinMaxMin.equals(obb.cornerMinMaxMin) &&
                cornerMinMaxMax.equals(obb.cornerMinMaxMax) &&
                cornerMaxMinMin.equals(obb.cornerMaxMinMin) &&
                cornerMaxMaxMin.equals(obb.cornerMaxMaxMin) &&
                cornerMaxMinMax.equals(obb.cornerMaxMinMax) &&
                cornerMaxMaxMax.equals(obb.cornerMaxMaxMax);
        return result;
    }


    /**
     * Faces are tried in a fixed order, so a point on an edge or corner reports the first matching
     * face, X faces first.
     */
    public Face findFace(Vector3 p) {
        Face[] faces = {Face.FACE_X_POS, Face.FACE_X_NEG, Face.FACE_Y_POS, Face.FACE_Y_NEG,
                Face.FACE_Z_POS, Face.FACE_Z_NEG};
        int row = 0;
        while (row < 6) {
            if (isOnFace(faces[row], p)) return faces[row];
            row += 1;
        }
        return Face.FACE_ERROR;
    }

    public Face findFaceAmong(Vector3 p, Face[] candidates) {
        for (Face candidate : candidates) {
            if (isOnFace(candidate, p)) return candidate;
        }
        return Face.FACE_ERROR;
    }

    //calculate mid point between two vectors.
    public final Vector3 midpoint(Vector3 m, Vector3 n) {
        return m.cpy().add(n.cpy()).scl(0.5f);
    }

    /**
     * Walks the corners and keeps each one that lies at or below the current pick on all three axes, within a tiny
     * tolerance, then writes the pick into edgePoint.
     *
     * @param edgePoint receives the corner
     * @return edgePoint
     */
    public Vector3 getSnappedCorner(Vector3 edgePoint) {
        Vector3[] vertices = copyCorners();
        Vector3 resultTmp = vertices[0];
        for (int row = 1; row < vertices.length; row++) {
            Vector3 newSnap = vertices[row];
            if (GeometryUtils.isAtMost(newSnap.x, resultTmp.x, 1e-08F) &&
                    GeometryUtils.isAtMost(newSnap.y, resultTmp.y, 1e-08F) &&
                    GeometryUtils.isAtMost(newSnap.z, resultTmp.z, 1e-08F))
                resultTmp.set(newSnap);
        }
        return edgePoint.set(resultTmp);
    }

    /**
     * Empty means all dimensions are zero while the axes are still set. Such a box is not valid
     * but can still take part in include.
     */
    public boolean isEmpty() {
        return dimensions.isZero() &&
                !axisZ.isZero() &&
                !axisX.isZero() &&
                !axisY.isZero() &&
                !(Float.isInfinite(dimensions.x) && Float.isInfinite(dimensions.y) &&
                        Float.isInfinite(dimensions.z)) &&
                !(Float.isNaN(dimensions.x) && Float.isNaN(dimensions.y) &&
                        Float.isNaN(dimensions.z));
    }

    public Vector3[] copyCorners() {
        return new Vector3[]{new Vector3(cornerMinMinMin), new Vector3(cornerMinMinMax), new Vector3(cornerMinMaxMin),
                new Vector3(cornerMinMaxMax), new Vector3(cornerMaxMaxMax), new Vector3(cornerMaxMaxMin),
                new Vector3(cornerMaxMinMax), new Vector3(cornerMaxMinMin)};
    }

    /**
     * For a corner of the given face, picks one of two neighbouring corners of that face depending on their
     * projection on edgeRay.
     *
     * @param vertexInFace corner of the face
     * @param f            the face
     * @param edgeRay      direction the corners are projected on
     * @return a copy of the picked corner, or null
     */
    public Vector3 findEdgePoint(Vector3 vertexInFace, Face f, Vector3 edgeRay) {
        Vector3 result = null;
        switch (f) {
            case FACE_X_POS:
                if (vertexInFace.equals(cornerMaxMinMin)) result = pickCorner(cornerMaxMinMin, cornerMaxMaxMin,
                        cornerMaxMinMax, edgeRay);
                else if (vertexInFace.equals(cornerMaxMinMax)) result = pickCorner(cornerMaxMinMax,
                        cornerMaxMaxMax, cornerMaxMinMin, edgeRay);
                else if (vertexInFace.equals(cornerMaxMaxMax)) result = pickCorner(cornerMaxMaxMax,
                        cornerMaxMaxMin, cornerMaxMinMax, edgeRay);
                else if (vertexInFace.equals(cornerMaxMaxMin)) result = pickCorner(cornerMaxMaxMin,
                        cornerMaxMaxMax, cornerMaxMinMin, edgeRay);
                break;
            case FACE_X_NEG:
                if (vertexInFace.equals(cornerMinMinMin)) result = pickCorner(cornerMinMinMin, cornerMinMinMax,
                        cornerMinMaxMin, edgeRay);
                else if (vertexInFace.equals(cornerMinMinMax))
                    result = pickCorner(cornerMinMinMax, cornerMinMaxMax,
                            cornerMinMinMin, edgeRay);
                else if (vertexInFace.equals(cornerMinMaxMax))
                    result = pickCorner(cornerMinMaxMax, cornerMinMinMax,
                            cornerMinMaxMin, edgeRay);
                else if (vertexInFace.equals(cornerMinMaxMin))
                    result = pickCorner(cornerMinMaxMin, cornerMinMinMin,
                            cornerMinMaxMax, edgeRay);
                break;
            case FACE_Y_POS:
                if (vertexInFace.equals(cornerMinMaxMin)) result = pickCorner(cornerMinMaxMin, cornerMinMaxMax,
                        cornerMaxMaxMin, edgeRay);
                else if (vertexInFace.equals(cornerMinMaxMax)) result = pickCorner(cornerMinMaxMax,
                        cornerMinMaxMin, cornerMaxMaxMax, edgeRay);
                else if (vertexInFace.equals(cornerMaxMaxMax)) result = pickCorner(cornerMaxMaxMax,
                        cornerMinMaxMax, cornerMaxMaxMin, edgeRay);
                else if (vertexInFace.equals(cornerMaxMaxMin)) result = pickCorner(cornerMaxMaxMin,
                        cornerMinMaxMin, cornerMaxMaxMax, edgeRay);
                break;
            case FACE_Y_NEG:
                if (vertexInFace.equals(cornerMinMinMin)) result = pickCorner(cornerMinMinMin,
                        cornerMinMinMax, cornerMaxMinMin, edgeRay);
                else if (vertexInFace.equals(cornerMinMinMax)) result = pickCorner(cornerMinMinMax,
                        cornerMaxMinMax, cornerMinMinMin, edgeRay);
                else if (vertexInFace.equals(cornerMaxMinMax)) result = pickCorner(cornerMaxMinMax,
                        cornerMinMinMax, cornerMaxMinMin, edgeRay);
                else if (vertexInFace.equals(cornerMaxMinMin)) result = pickCorner(cornerMaxMinMin,
                        cornerMinMinMin, cornerMaxMinMax, edgeRay);
                break;
            case FACE_Z_POS:
                if (vertexInFace.equals(cornerMinMinMax)) result = pickCorner(cornerMinMinMax, cornerMinMaxMax,
                        cornerMaxMinMax, edgeRay);
                else if (vertexInFace.equals(cornerMaxMinMax)) result = pickCorner(cornerMaxMinMax,
                        cornerMinMinMax, cornerMaxMaxMax, edgeRay);
                else if (vertexInFace.equals(cornerMaxMaxMax)) result = pickCorner(cornerMaxMaxMax,
                        cornerMaxMinMax, cornerMinMaxMax, edgeRay);
                else if (vertexInFace.equals(cornerMinMaxMax)) result = pickCorner(cornerMinMaxMax,
                        cornerMinMinMax, cornerMaxMaxMax, edgeRay);
                break;
            case FACE_Z_NEG:
                if (vertexInFace.equals(cornerMinMinMin)) result = pickCorner(cornerMinMinMin, cornerMaxMinMin,
                        cornerMinMaxMin, edgeRay);
                else if (vertexInFace.equals(cornerMaxMinMin)) result = pickCorner(cornerMaxMinMin,
                        cornerMaxMaxMin, cornerMinMinMin, edgeRay);
                else if (vertexInFace.equals(cornerMaxMaxMin)) result = pickCorner(cornerMaxMaxMin,
                        cornerMaxMinMin, cornerMinMaxMin, edgeRay);
                else if (vertexInFace.equals(cornerMinMaxMin)) result = pickCorner(cornerMinMaxMin,
                        cornerMinMinMin, cornerMaxMaxMin, edgeRay);
        }
        return result;
    }

    public OrientedBoundingBox reset() {
        center.set(0, 0, 0);
        axisX.set(Vector3.X.cpy());
        axisZ.set(Vector3.Z.cpy());
        axisY.set(Vector3.Y.cpy());
        cornerMinMinMin.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMinMinMax.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMinMaxMin.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMaxMinMax.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMinMaxMax.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMaxMaxMin.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMaxMinMin.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        cornerMaxMaxMax.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        dimensions.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        return this;
    }

    /**
     * Slab test done in the box's local space. When the ray starts inside the box, the face planes are tested
     * instead.
     *
     * @param ray          ray in world space
     * @param intersection receives the hit point in world space
     * @return whether the ray hits the box
     */
    public boolean intersectsRay(Ray ray, Vector3 intersection) {
        // The rotation inverse is its transpose. Box axes are kept normalized by setFrame and
        // transformBy, which is what makes this inverse hold.
        if (!isValid()) return false;
        boolean intersect = false;
        Matrix3 inv = new Matrix3(rotation).transpose();
        Vector3 origin = ray.origin.cpy().sub(center).mul(rotation);
        Vector3 direction = ray.direction.cpy().mul(rotation);
        // Ray inside Box is also intersecting ray with face lyinf behind direction
        if (this.containsPoint(ray.origin))
            for (Face f : Face.values()) {
                Plane p;
                switch (f) {
                    case FACE_X_POS:
                        p = new Plane(axisX.cpy(), cornerMaxMaxMax);
                        break;
                    case FACE_X_NEG:
                        p = new Plane(axisX.cpy().scl(-1), cornerMinMinMin);
                        break;
                    case FACE_Y_POS:
                        p = new Plane(axisY.cpy(), cornerMaxMaxMax);
                        break;
                    case FACE_Y_NEG:
                        p = new Plane(axisY.cpy().scl(-1), cornerMinMinMin);
                        break;
                    case FACE_Z_POS:
                        p = new Plane(axisZ.cpy(), cornerMaxMaxMax);
                        break;
                    case FACE_Z_NEG:
                        p = new Plane(axisZ.cpy().scl(-1), cornerMinMinMin);
                        break;
                    default:
                        p = new Plane();
                }
                if (Intersector.intersectRayPlane(ray, p, intersection) && this.containsPoint(intersection))
                    intersect = true;
                else intersect = false;
                if (intersect) {
                    return intersect;
                }
            }
        else {
            // The local extremes are recomputed from all eight corners, so min and max are ordered
            // on every axis even when the corners map to flipped signs.
            Vector3 min = cornerMinMinMin.cpy().sub(center).mul(rotation);
            Vector3 c2 = cornerMinMinMax.cpy().sub(center).mul(rotation);
            Vector3 c3 = cornerMinMaxMax.cpy().sub(center).mul(rotation);
            Vector3 c4 = cornerMinMaxMin.cpy().sub(center).mul(rotation);

            Vector3 c5 = cornerMaxMinMin.cpy().sub(center).mul(rotation);
            Vector3 c6 = cornerMaxMinMax.cpy().sub(center).mul(rotation);
            Vector3 max = cornerMaxMaxMax.cpy().sub(center).mul(rotation);
            Vector3 c8 = cornerMaxMaxMin.cpy().sub(center).mul(rotation);

            min.set(new Vector3(GeometryUtils.min(min.x, c2.x, c3.x, c4.x, c5.x, c6.x, max.x, c8.x),
                    GeometryUtils.min(min.y, c2.y, c3.y, c4.y, c5.y, c6.y, max.y, c8.y),
                    GeometryUtils.min(min.z, c2.z, c3.z, c4.z, c5.z, c6.z, max.z, c8.z)));

            max.set(new Vector3(GeometryUtils.max(min.x, c2.x, c3.x, c4.x, c5.x, c6.x, max.x, c8.x),
                    GeometryUtils.max(min.y, c2.y, c3.y, c4.y, c5.y, c6.y, max.y, c8.y),
                    GeometryUtils.max(min.z, c2.z, c3.z, c4.z, c5.z, c6.z, max.z, c8.z)));
            // out and tin represents effective interval length for ray
            float tOut = 0;
            float tin;
            if (origin.x <= min.x && direction.x > 0) {
                tin = (min.x - origin.x) / direction.x;
                if (tin >= 0) {
                    GeometryUtils.scratchVector.set(direction).scl(tin).add(origin);
                    if (GeometryUtils.scratchVector.y >= min.y && GeometryUtils.scratchVector.y <= max.y &&
                            GeometryUtils.scratchVector.z >= min.z && GeometryUtils.scratchVector.z <= max.z) {
                        tOut = tin;
                        intersect = true;
                    }
                }
            }
            if (origin.x >= max.x && direction.x < 0) {
                tin = (max.x - origin.x) / direction.x;
                if (tin >= 0) {
                    GeometryUtils.scratchVector.set(direction).scl(tin).add(origin);
                    if (GeometryUtils.scratchVector.y >= min.y && GeometryUtils.scratchVector.y <= max.y &&
                            GeometryUtils.scratchVector.z >= min.z && GeometryUtils.scratchVector.z <= max.z) {
                        if (!intersect || tin < tOut) {
                            tOut = tin;
                            intersect = true;
                        }
                    }
                }
            }
            if (origin.y <= min.y && direction.y > 0) {
                tin = (min.y - origin.y) / direction.y;
                if (tin >= 0) {
                    GeometryUtils.scratchVector.set(direction).scl(tin).add(origin);
                    if (GeometryUtils.scratchVector.x >= min.x && GeometryUtils.scratchVector.x <= max.x &&
                            GeometryUtils.scratchVector.z >= min.z && GeometryUtils.scratchVector.z <= max.z) {
                        if (!intersect || tin < tOut) {
                            tOut = tin;
                            intersect = true;
                        }
                    }
                }
            }
            if (origin.y >= max.y && direction.y < 0) {
                tin = (max.y - origin.y) / direction.y;
                if (tin >= 0) {
                    GeometryUtils.scratchVector.set(direction).scl(tin).add(origin);
                    if (GeometryUtils.scratchVector.x >= min.x && GeometryUtils.scratchVector.x <= max.x &&
                            GeometryUtils.scratchVector.z >= min.z && GeometryUtils.scratchVector.z <= max.z) {
                        if (!intersect || tin < tOut) {
                            tOut = tin;
                            intersect = true;
                        }
                    }
                }
            }
            if (origin.z <= min.z && direction.z > 0) {
                tin = (min.z - origin.z) / direction.z;
                if (tin >= 0) {
                    GeometryUtils.scratchVector.set(direction).scl(tin).add(origin);
                    if (GeometryUtils.scratchVector.x >= min.x && GeometryUtils.scratchVector.x <= max.x &&
                            GeometryUtils.scratchVector.y >= min.y && GeometryUtils.scratchVector.y <= max.y) {
                        if (!intersect || tin < tOut) {
                            tOut = tin;
                            intersect = true;
                        }
                    }
                }
            }
            if (origin.z >= max.z && direction.z < 0) {
                tin = (max.z - origin.z) / direction.z;
                if (tin >= 0) {
                    GeometryUtils.scratchVector.set(direction).scl(tin).add(origin);
                    if (GeometryUtils.scratchVector.x >= min.x && GeometryUtils.scratchVector.x <= max.x &&
                            GeometryUtils.scratchVector.y >= min.y && GeometryUtils.scratchVector.y <= max.y) {
                        if (!intersect || tin < tOut) {
                            tOut = tin;
                            intersect = true;
                        }
                    }
                }
            }
            if (intersect && intersection != null) {
                // Clamp intersection to ensure it is within box limit
                intersection.set(direction).scl(tOut).add(origin);
                if (intersection.x < min.x)
                    intersection.x = min.x;
                else if (intersection.x > max.x) intersection.x = max.x;
                if (intersection.y < min.y)
                    intersection.y = min.y;
                else if (intersection.y > max.y) intersection.y = max.y;
                if (intersection.z < min.z)
                    intersection.z = min.z;
                else if (intersection.z > max.z) intersection.z = max.z;
            }
        }
        // Hit points are converted from local back to world here, on both paths. The inside path's
        // point is already in world space when it returns early, so it never reaches this line.
        if (intersect && intersection != null) intersection.mul(inv).add(center);// back from local to world coordinates
        return intersect;
    }


    /**
     * The tolerance of 0.01 applies only along the face normal. The two in-face ranges are
     * compared exactly.
     */
    public final boolean isOnFace(Face f, Vector3 p) {
        Vector3 loc = p.cpy().sub(center).mul(rotation);
        Vector3 minPlane, maxPlane;
        switch (f) {
            case FACE_X_POS:
                minPlane = cornerMaxMinMin.cpy().sub(center).mul(rotation);
                maxPlane = cornerMaxMaxMax.cpy().sub(center).mul(rotation);
                return loc.z >= minPlane.z && loc.z <= maxPlane.z && loc.y >= minPlane.y && loc.y <= maxPlane.y &&
                        GeometryUtils.nearlyEqual(loc.x, minPlane.x, 0.01f);
            case FACE_X_NEG:
                minPlane = cornerMinMinMin.cpy().sub(center).mul(rotation);
                maxPlane = cornerMinMaxMax.cpy().sub(center).mul(rotation);
                return loc.z >= minPlane.z && loc.z <= maxPlane.z && loc.y >= minPlane.y && loc.y <= maxPlane.y &&
                        GeometryUtils.nearlyEqual(loc.x, minPlane.x, 0.01f);
            case FACE_Y_POS:
                minPlane = cornerMinMaxMin.cpy().sub(center).mul(rotation);
                maxPlane = cornerMaxMaxMax.cpy().sub(center).mul(rotation);
                return loc.z >= minPlane.z && loc.z <= maxPlane.z && loc.x >= minPlane.x && loc.x <= maxPlane.x &&
                        GeometryUtils.nearlyEqual(loc.y, minPlane.y, 0.01f);
            case FACE_Y_NEG:
                minPlane = cornerMinMinMin.cpy().sub(center).mul(rotation);
                maxPlane = cornerMaxMinMax.cpy().sub(center).mul(rotation);
                return loc.z >= minPlane.z && loc.z <= maxPlane.z && loc.x >= minPlane.x && loc.x <= maxPlane.x &&
                        GeometryUtils.nearlyEqual(loc.y, minPlane.y, 0.01f);
            case FACE_Z_POS:
                minPlane = cornerMinMinMax.cpy().sub(center).mul(rotation);
                maxPlane = cornerMaxMaxMax.cpy().sub(center).mul(rotation);
                return loc.x >= minPlane.x && loc.x <= maxPlane.x && loc.y >= minPlane.y && loc.y <= maxPlane.y &&
                        GeometryUtils.nearlyEqual(loc.z, minPlane.z, 0.01f);
            case FACE_Z_NEG:
                minPlane = cornerMinMinMin.cpy().sub(center).mul(rotation);
                maxPlane = cornerMaxMaxMin.cpy().sub(center).mul(rotation);
                return loc.x >= minPlane.x && loc.x <= maxPlane.x && loc.y >= minPlane.y && loc.y <= maxPlane.y &&
                        GeometryUtils.nearlyEqual(loc.z, minPlane.z, 0.01f);
        }
        return false;
    }


    // Transforms the box about its pivot; the translation part of the matrix only applies to the center.
    public OrientedBoundingBox transformBy(Matrix4 matrix4) {
        Vector3 locCenter = this.center.cpy().sub(pivot);
        this.center.sub(locCenter);
        this.center.mul(matrix4);
        // Translation is removed so that the axes and the pivot offset are only rotated or scaled.
        // The axes are then normalized, so any scale in the matrix leaves dimensions unchanged.
        Matrix4 matrix4Copy = matrix4.cpy().setTranslation(0, 0, 0);
        axisX.mul(matrix4Copy).nor();
        axisY.mul(matrix4Copy).nor();
        axisZ.mul(matrix4Copy).nor();
        rotation = buildRotation(new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)), new ArrayList<>(Arrays.asList(axisX, axisY, axisZ)));
        updateCorners();
        locCenter.mul(matrix4Copy);
        center.add(locCenter);
        shiftCorners(locCenter);
        return this;
    }

    /**
     * Returns oppositeSide when s and oppositeDiag project differently by more than 0.01 on
     * edgePoint. Otherwise it returns oppositeDiag when oppositeSide's projection differs. When
     * all three match, it returns null.
     */
    public final Vector3 pickCorner(Vector3 s, Vector3 oppositeDiag, Vector3 oppositeSide, Vector3 edgePoint) {
        float dotSrc = s.dot(edgePoint), currentDot, maxDot;

        currentDot = oppositeDiag.dot(edgePoint);
        maxDot = currentDot;

        if (!GeometryUtils.nearlyEqual(dotSrc, maxDot, 0.01f)) return oppositeSide.cpy();
        maxDot = oppositeSide.dot(edgePoint);
        if (!GeometryUtils.nearlyEqual(dotSrc, maxDot, 0.01f)) return oppositeDiag.cpy();
        return null;
    }

    public OrientedBoundingBox rotateAboutCenter(Quaternion quaternion) {
        Vector3 locCenter = this.center.cpy().sub(pivot);
        this.center.sub(locCenter);
        this.axisX.mul(quaternion);
        this.axisY.mul(quaternion);
        this.axisZ.mul(quaternion);

        // Update rotation matrix from world to OBB
        this.rotation = buildRotation(
                new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)),
                new ArrayList<>(Arrays.asList(axisX, axisY, axisZ))
        );

        updateCorners();

        locCenter.mul(quaternion);
        this.center.add(locCenter);
        shiftCorners(locCenter);
        return this;
    }

    public OrientedBoundingBox rotateAround(Vector3 pivot, Quaternion rot) {
        Vector3 locCenter = this.center.cpy().sub(pivot);
        this.center.sub(locCenter);
        this.axisX.mul(rot);
        this.axisY.mul(rot);
        this.axisZ.mul(rot);

        // Update rotation matrix from world to OBB
        this.rotation = buildRotation(
                new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)),
                new ArrayList<>(Arrays.asList(axisX, axisY, axisZ))
        );

        updateCorners();

        locCenter.mul(rot);
        this.center.add(locCenter);
        shiftCorners(locCenter);
        return this;
    }

    /**
     * Sets center, axes, dimensions and pivot, then rebuilds the rotation matrix and the corners. The corner vectors
     * are updated in place, so anything holding a reference to them sees the new values.
     *
     * @param frame     center of the box
     * @param axisX     local X axis
     * @param axisY     local Y axis
     * @param axisZ     local Z axis
     * @param dimension dimension along x,y,z of the box
     * @param pivot     point the box is rotated and transformed about
     */
    public OrientedBoundingBox setFrame(Vector3 frame, Vector3 axisX, Vector3 axisY, Vector3 axisZ, Vector3 dimension,
                                        Vector3 pivot) {
        this.center = frame.cpy();
        this.dimensions = dimension.cpy();
        // The axes are normalized copies, so callers' vectors are not changed. The rotation is
        // built from the new fields, not from the parameters.
        this.axisZ = axisZ.cpy().nor();
        this.axisY = axisY.cpy().nor();
        this.axisX = axisX.cpy().nor();
        ArrayList<Vector3> rotAxisWorld = new ArrayList<>(3);
        rotAxisWorld.add(Vector3.X.cpy());
        rotAxisWorld.add(Vector3.Y.cpy());
        rotAxisWorld.add(Vector3.Z.cpy());
        ArrayList<Vector3> rotAxisOBB = new ArrayList<>(3);
        rotAxisOBB.add(this.axisX);
        rotAxisOBB.add(this.axisY);
        rotAxisOBB.add(this.axisZ);
        this.pivot.set(pivot);
        this.rotation = buildRotation(rotAxisWorld, rotAxisOBB);
        updateCorners();
        return this;

    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("OBB : center : ");
        result.append(center);
        result.append(", dimension : ");
        result.append(dimensions);
        result.append(", orientation (x,y,z) : {");
        result.append(this.axisX);
        result.append(", ");
        result.append(this.axisY);
        result.append(", ");
        result.append(this.axisZ);
        result.append("}");
        return result.toString();
    }

    /**
     * The pivot is set to the bounds' center.
     */
    public OrientedBoundingBox setFromBounds(BoundingBox bounds) {
        setFrame(bounds.getCenter(new Vector3()), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(),
                bounds.getDimensions(new Vector3()), bounds.getCenter(new Vector3()));
        return this;
    }

    @Override
    public Vector3 getDimensions() {
        return this.dimensions.cpy();
    }
    public OrientedBoundingBox setFrom(OrientedBoundingBox box) {
        setFrame(box.center.cpy(), box.axisX.cpy(), box.axisY.cpy(), box.axisZ.cpy(),
                box.dimensions.cpy(), box.getPivot());
        return this;
    }

    /**
     * Corners are half the dimensions in local space, taken back to world space by the transpose
     * of rotation and shifted by center. With dimensions (2, 4, 6), world axes and center (1, 0,
     * 0), cornerMinMinMin becomes (0, -2, -3).
     */
    public final void updateCorners() {
        Vector3 dimension = new Vector3(this.dimensions.cpy().scl(0.5f));

        Matrix3 inv = new Matrix3(this.rotation).transpose();
        //Process Vertices
        cornerMinMinMin.set(-dimension.x, -dimension.y, -dimension.z).mul(inv).add(center);
        cornerMinMinMax.set(-dimension.x, -dimension.y, dimension.z).mul(inv).add(center);
        cornerMinMaxMax.set(-dimension.x, dimension.y, dimension.z).mul(inv).add(center);
        cornerMinMaxMin.set(-dimension.x, dimension.y, -dimension.z).mul(inv).add(center);
        cornerMaxMinMin.set(dimension.x, -dimension.y, -dimension.z).mul(inv).add(center);
        cornerMaxMinMax.set(dimension.x, -dimension.y, dimension.z).mul(inv).add(center);
        cornerMaxMaxMax.set(dimension.x, dimension.y, dimension.z).mul(inv).add(center);
        cornerMaxMaxMin.set(dimension.x, dimension.y, -dimension.z).mul(inv).add(center);
        //Process Edges
        edgeHG.set(cornerMaxMaxMax.cpy(), cornerMaxMinMax.cpy());
        edgeIF.set(cornerMaxMaxMin.cpy(), cornerMaxMinMin.cpy());
        edgeHI.set(cornerMaxMaxMax.cpy(), cornerMaxMaxMin.cpy());
        edgeFG.set(cornerMaxMinMin.cpy(), cornerMaxMinMax.cpy());
        edgeDC.set(cornerMinMaxMax.cpy(), cornerMinMinMax.cpy());
        edgeEB.set(cornerMinMaxMin.cpy(), cornerMinMinMin.cpy());
        edgeBC.set(cornerMinMinMin.cpy(), cornerMinMinMax.cpy());
        edgeED.set(cornerMinMaxMin.cpy(), cornerMinMaxMax.cpy());
        edgeDH.set(cornerMinMaxMax.cpy(), cornerMaxMaxMax.cpy());
        edgeCG.set(cornerMinMinMax.cpy(), cornerMaxMinMax.cpy());
        edgeEI.set(cornerMinMaxMin.cpy(), cornerMaxMaxMin.cpy());
        edgeFB.set(cornerMaxMinMin.cpy(), cornerMinMinMin.cpy());
        // vertices holds the live corner objects, not copies, so later shiftCorners calls show
        // through it.
        points = Array.with(getCorners());
    }

    @Override
    public Vector3 getPivot() {
        return pivot.cpy();
    }

    /**
     * The pivot is moved to the new center as well.
     */
    public void setCenter(Vector3 v) {
        setFrame(v, axisX, axisY, axisZ, dimensions, v);
    }

    /**
     * An invalid box yields a BoundingBox left at its inf() state.
     */
    public BoundingBox getBoundingBox() {
        BoundingBox box = new BoundingBox();
        box.inf();
        if (isValid()) {
            for (Vector3 vertex : getVertices()) {
                box.ext(vertex);
            }
        }
        return box;
    }


    /**
     * Construct OBB from a center, a left axis and dimensions.
     *
     * @param center        center of created box
     * @param leftAxis      local Z axis; the local X axis is world Y crossed with it and the local Y axis is world Y
     * @param faceDimension Box dimension along X, Y and Z axis respectively
     */
    public OrientedBoundingBox(Vector3 center, Vector3 leftAxis, Vector3 faceDimension) {
        this.setFrame(center, Vector3.Y.cpy().crs(leftAxis), Vector3.Y, leftAxis,
                faceDimension, new Vector3());
    }


    /**
     * Axis-aligned box of the given dimensions, centered at the origin.
     */
    public OrientedBoundingBox(Vector3 frame) {
        setFrame(new Vector3(), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(), frame, new Vector3());
    }


    /**
     * Copy constructor
     */
    public OrientedBoundingBox(OrientedBoundingBox obc) {
        setFrom(obc);
    }


    /**
     * Initialize bounding box with a frame and dimension.
     *
     * @param frame     center of bounding box
     * @param axisX     one of the 3 axis, normalized in place
     * @param axisY     one of the 3 axis, normalized in place
     * @param axisZ     one of the 3 axis, normalized in place
     * @param dimension Box dimension along local X, Y and Z axis
     * @param pivot     point the box is rotated and transformed about
     */
    public OrientedBoundingBox(Vector3 frame, Vector3 axisX, Vector3 axisY, Vector3 axisZ, Vector3 dimension,
                               Vector3 pivot) {
        // Unlike setFrame, this normalizes the caller's axis vectors in place.
        this.setFrame(frame, axisX.nor(), axisY.nor(), axisZ.nor(), dimension, pivot);
    }
}
