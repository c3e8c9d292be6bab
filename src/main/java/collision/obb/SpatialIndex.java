/*
 * rebuild is the entry point. It resets the grid it is given, records head as that grid's group,
 * and gives every other furniture of placement a cell holding its separation from the group's
 * combined box. It then points runner at head and placement and clears it. query and hull are
 * single shared instances that callers reuse rather than create.
 */
package collision.obb;

import com.badlogic.gdx.math.Vector3;

import app.flooring.poi.Furniture2;
import app.quadenix.viewer.gdx.core.picking.graph.QueryRunner;
import app.quadenix.viewer.gdx.core.picking.search.Query;
import app.scene.tool.ObjectMover;
import app.ui.picking.grid.Grid;
import app.ui.picking.grid.GridCell;
import engine.collections.InnerArray;

/**
 * Spatial index of the furniture placed in a room, kept by the room controller; center is the
 * reference point that the placed group is arranged around. Its runner answers queries on which
 * furniture touches which, and its grid keeps the furniture around one group.
 */
public class SpatialIndex {

    public final Vector3 center = new Vector3();
    public final QueryRunner runner = new QueryRunner();
    /**
     * One query reused by the callers: reset it before each use.
     */
    public final Query query = new Query();
    /**
     * Moves groups without recording them; a load records the positions once it is done.
     */
    public final ObjectMover hull = new ObjectMover(null);
    public final Grid grid = new Grid();

    /**
     * Builds the grid again around head, with a cell for each furniture of placement outside it,
     * and makes head and placement the group and room of the runner's next queries.
     */
    public void rebuild(final Grid grid, final InnerArray<Furniture2> head, final InnerArray<Furniture2> placement) {
        // Cells from an earlier rebuild are dropped first, so repeated calls do not pile up old
        // cells.
        grid.cells.clear();
        grid.head = head;
        // One box for the whole group, computed once and then measured against each other
        // furniture.
        final OrientedBoundingBox headBox = QueryRunner.boundsOf(head);
        for (final Furniture2 furniture : placement) {
            // Members of head get no cell, so the grid holds only what surrounds the group.
            if (!head.contains(furniture)) {
                final OrientedBoundingBox box = furniture.getWorldBoundingBox();
                grid.cells.add(new GridCell(furniture, box, headBox.getSeparation(box)));
            }
        }
        runner.objects = head;
        runner.scene = placement;
        runner.clear();
    }
}
