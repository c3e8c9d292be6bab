/*
 * Keeps a cloud of points. After each change made through its methods, updateCorners recomputes
 * center and dimensions from them. transform, rotate and translate move the existing Vector3
 * objects in place. computeHull, merge and set replace the array. distanceTo measures between the
 * axis-aligned bounds of two point sets. The pivot is separate state: only rotate uses it, and set
 * carries it over.
 */
package collision.obb;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;

import java.io.Serializable;
import java.util.LinkedHashSet;

/**
 * Bounding volume kept as the points that span it (for example a mesh's vertices in world
 * space). center and dimensions are those of the axis-aligned box around the points; subclasses
 * such as OrientedBoundingBox keep their own shape and override the operations.
 */
public class Hull implements Serializable {

    /**
     * Derived from points by updateCorners, so a value written here directly lasts only until the
     * next change to the points.
     */
    public Vector3 center = new Vector3();
    public Vector3 dimensions = new Vector3();
    /**
     * Public and mutable. The in-place methods change these very Vector3 objects, so a caller
     * holding one of them sees it move.
     */
    public Array<Vector3> points = new Array<>();
    // Point that rotate turns the hull about.
    private final Vector3 rotationPivot = new Vector3();

    /**
     * Valid once it holds a point and its extent is finite.
     */
    public boolean isValid() {
        // Only the extent is checked. An empty hull fails on its size alone, because updateCorners
        // gives it a zero, finite extent.
        return points.size > 0 && !Float.isNaN(dimensions.x) && !Float.isInfinite(dimensions.x)
                && !Float.isNaN(dimensions.y) && !Float.isInfinite(dimensions.y)
                && !Float.isNaN(dimensions.z) && !Float.isInfinite(dimensions.z);
    }

    /**
     * Moves every point by the matrix.
     */
    public Hull transform(Matrix4 trn) {
        // Each point is multiplied by the full matrix, translation included.
        for (Vector3 point : points) point.mul(trn);
        updateCorners();
        return this;
    }

    /**
     * Same as transform, for callers that apply a model's world transform.
     */
    public Hull applyTransform(Matrix4 trn) {
        return transform(trn);
    }

    public void setPivot(Vector3 pivot) {
        rotationPivot.set(pivot);
    }

    public Vector3 getPivot() {
        return rotationPivot;
    }

    /**
     * Turns every point about the pivot.
     */
    public void rotate(Quaternion rotation) {
        for (Vector3 point : points) {
            // Shifts the point so that the pivot is the origin, rotates it, then shifts it back.
            // With the default zero pivot this is a rotation about the world origin. Example:
            // pivot (1,0,0), point (2,0,0), 90° about z: the point minus the pivot is (1,0,0),
            // which rotates to (0,1,0), and adding the pivot back gives (1,1,0).
            point.sub(rotationPivot).mul(rotation).add(rotationPivot);
        }
        updateCorners();
    }

    public Hull translate(Vector3 translation) {
        for (Vector3 point : points) point.add(translation);
        updateCorners();
        return this;
    }

    public Array<Vector3> getVertices() {
        return points;
    }

    public Vector3 getDimensions() {
        return dimensions;
    }

    /**
     * Recomputes center and dimensions from the points; an empty hull has zero extent.
     */
    public void updateCorners() {
        if (points.size == 0) {
            center.setZero();
            dimensions.setZero();
            return;
        }
        // inf() starts the box inverted (min at +infinity, max at -infinity), so the first ext
        // sets both min and max to that point.
        BoundingBox box = new BoundingBox().inf();
        for (Vector3 point : points) box.ext(point);
        box.getCenter(center);
        box.getDimensions(dimensions);
    }

    /**
     * Takes the given points as the hull's points (duplicates dropped) and updates the extent.
     */
    public Hull computeHull(Array<Vector3> source) {
        // Vector3 compares by value, so the set drops vertices repeated across mesh faces.
        LinkedHashSet<Vector3> unique = new LinkedHashSet<>();
        // Insertion order is kept, so the first occurrence of a repeated vertex keeps its place.
        // The points stored are the source's own objects, not copies.
        for (Vector3 point : source) unique.add(point);
        points = new Array<>(unique.toArray(new Vector3[0]));
        updateCorners();
        return this;
    }

    /**
     * Grows this hull by copies of the other's points.
     */
    public Hull merge(Hull other) {
        // Starts from this hull's own point objects and copies only the other hull's points.
        // computeHull then drops any copy equal to a point already present.
        Array<Vector3> all = new Array<>(points);
        for (Vector3 point : other.points) all.add(point.cpy());
        return computeHull(all);
    }

    /**
     * Becomes a copy of the other hull.
     */
    public Hull set(Hull other) {
        // A deep copy, so later in-place changes on either hull do not reach the other.
        Array<Vector3> copies = new Array<>(other.points.size);
        for (Vector3 point : other.points) copies.add(point.cpy());
        points = copies;
        rotationPivot.set(other.getPivot());
        updateCorners();
        return this;
    }

    /**
     * Gap between the axis-aligned boxes around the two hulls' points; 0 when they touch or
     * overlap. Boxes spanning x 0..10 and 30..40 (same y and z) are 20 apart.
     */
    public float distanceTo(Hull other) {
        // Bounds are recomputed from the points rather than read from center and dimensions, so
        // the result does not depend on those fields being current.
        BoundingBox mine = boundsOf(points);
        BoundingBox theirs = boundsOf(other.points);
        // On each axis the gap is the larger of the two one-sided separations, clamped to 0 when
        // the intervals overlap. Example: gaps of 3 on x and 4 on y give sqrt(9 + 16) = 5.
        float dx = Math.max(0f, Math.max(theirs.min.x - mine.max.x, mine.min.x - theirs.max.x));
        float dy = Math.max(0f, Math.max(theirs.min.y - mine.max.y, mine.min.y - theirs.max.y));
        float dz = Math.max(0f, Math.max(theirs.min.z - mine.max.z, mine.min.z - theirs.max.z));
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * For an empty array the box stays inverted, so a distance involving an empty hull comes out
     * infinite.
     */
    private static BoundingBox boundsOf(Array<Vector3> source) {
        BoundingBox box = new BoundingBox();
        box.inf();
        for (Vector3 point : source) box.ext(point);
        return box;
    }

    public Hull copy() {
        // The new hull shares no point objects with this one, and it takes this hull's pivot too.
        return new Hull().set(this);
    }

    /**
     * A copy that the caller may change without touching this hull.
     */
    public Hull snapshot() {
        return copy();
    }
}
