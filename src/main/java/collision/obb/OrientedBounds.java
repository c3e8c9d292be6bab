/*
 * Pairs an oriented box with an axis-aligned box, plus a Ray and a hit Vector3 that ray tests fill
 * in instead of allocating. fromBox sets both boxes from one axis-aligned box. copy goes through
 * the copy constructor.
 */
package collision.obb;

import app.engine.bounds.Bounds;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

/**
 * Bounds of a model: its oriented box (transformed), the axis-aligned box around it (box), and a
 * ray with its hit point kept for ray tests so that they allocate nothing.
 */
public class OrientedBounds implements Bounds {

    public final OrientedBoundingBox transformed;
    public final BoundingBox box;
    public final Ray ray = new Ray();
    public final Vector3 hit = new Vector3();

    public OrientedBounds() {
        this.transformed = new OrientedBoundingBox();
        this.box = new BoundingBox();
    }

    /**
     * Copies the boxes of other, so that changing one leaves the other as it was.
     */
    public OrientedBounds(OrientedBounds other) {
        // Copies only the two boxes; the new instance gets a fresh ray and hit point of its own.
        this.transformed = new OrientedBoundingBox(other.transformed);
        this.box = new BoundingBox(other.box);
    }

    /**
     * Takes an axis-aligned box: box becomes a copy of it and transformed the same box with world
     * axes.
     */
    public OrientedBounds fromBox(BoundingBox bounds) {
        // The two boxes agree only after a call such as this one; nothing here updates one of them
        // when the other changes.
        box.set(bounds);
        transformed.setFromBounds(bounds);
        return this;
    }

    @Override
    public Bounds copy() {
        return new OrientedBounds(this);
    }
}
