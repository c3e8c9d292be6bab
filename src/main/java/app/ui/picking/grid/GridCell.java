/*
 * Plain mutable data; bounds and hit are stored by reference, so later changes to those objects
 * change the cell too.
 */
package app.ui.picking.grid;

import com.badlogic.gdx.math.Vector3;

import app.flooring.poi.Furniture2;
import collision.obb.OrientedBoundingBox;

/**
 * One furniture of a {@link Grid}: its world box when the grid was built and the gap from the
 * grid's group to it (zero when they touch).
 */
public class GridCell {

    public Furniture2 owner;
    public OrientedBoundingBox bounds;
    public Vector3 hit;

    public GridCell(final Furniture2 owner, final OrientedBoundingBox bounds, final Vector3 hit) {
        this.owner = owner;
        this.bounds = bounds;
        this.hit = hit;
    }
}
