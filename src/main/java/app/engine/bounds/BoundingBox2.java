/*
 * Axis-aligned box that grows to take in points. After every extend call, its center and size are
 * recomputed from min and max, so all four vectors stay consistent.
 */
package app.engine.bounds;

import app.geom.vector3.Vector32;

public class BoundingBox2 {

    public final Vector32 min = new Vector32(0f);
    public final Vector32 max = new Vector32(0f);
    public final Vector32 center = new Vector32(0f);
    public final Vector32 dimensions = new Vector32(0f);

    /**
     * min and max start at the origin, so the box always contains (0,0,0). For example, extending
     * by (2,3,4) gives min (0,0,0), max (2,3,4), dimensions (2,3,4) and center (1,1.5,2).
     */
    public BoundingBox2 extend (float x, float y, float z) {
        this.min.setComponents(Math.min(this.min.x, x), Math.min(this.min.y, y), Math.min(this.min.z, z));
        this.max.setComponents(Math.max(this.max.x, x), Math.max(this.max.y, y), Math.max(this.max.z, z));
        this.dimensions.copyFrom(this.max);
        this.dimensions.subtract(this.min);
        this.center.copyFrom(this.max);
        this.center.add(this.min);
        this.center.scale(0.5f);
        return this;
    }
}
