/*
 * Carries one question and its answer between a caller and QueryRunner.run, and also moves
 * furniture groups through moveAlong. A run only fills or appends to the answer fields. A Query
 * reused for another question therefore needs reset first, or results and graph will still hold
 * the earlier answer.
 */
package app.quadenix.viewer.gdx.core.picking.search;

import com.badlogic.gdx.math.Vector3;

import app.flooring.poi.Furniture2;
import app.quadenix.viewer.gdx.core.picking.graph.Endpoint;
import app.quadenix.viewer.gdx.core.picking.graph.Graph;
import app.quadenix.viewer.gdx.core.picking.graph.QueryRunner;
import app.scene.tool.ObjectMover;
import engine.collections.InnerArray;

/**
 * A question put to the placement graph of a room through a {@link QueryRunner}, and its answer.
 * Set the mode and target, run it, then read the field of the mode: {@link #depth},
 * {@link #results} or {@link #graph}.
 */
public class Query {

    public enum Mode {
        /** How many links the target's node has: the more, the better held in place it is. */
        DEGREE,
        /** The furniture reachable from the target, or from the runner's group without one. */
        GATHER,
        /** The links of the target's node and the nodes at their other end. */
        GETTER
    }

    /**
     * GATHER is the mode both at construction and after reset.
     */
    public Mode mode = Mode.GATHER;
    public Furniture2 target;
    public int depth;
    public final InnerArray<Furniture2> results = new InnerArray<>(16);
    public final Graph graph = new Graph();

    /**
     * Clears the question and its answer.
     */
    public void reset() {
        mode = Mode.GATHER;
        target = null;
        depth = 0;
        results.clear();
        graph.clear();
    }

    /**
     * Moves the group of the node that holds start (the whole loaded structure when start is in it)
     * by offset, or, with project, by offset's part along axis only. The graph is dropped since its
     * boxes moved.
     */
    public void moveAlong(final Vector3 offset, final Furniture2 start, final QueryRunner runner, final boolean project,
                          final Vector3 axis, final ObjectMover mover) {
        final Vector3 move = new Vector3(offset);
        // With project on, the move is offset's component along the normalised axis. For example,
        // offset (30,40,0) on axis (0,2,0) gives (0,40,0). A zero axis keeps the full offset.
        if (project && !axis.isZero()) {
            final Vector3 unit = axis.cpy().nor();
            move.set(unit).scl(offset.dot(unit));
        }
        final Endpoint<Furniture2> node = runner.nodeOf(start);
        // Furniture that is in no node is still moved, on its own.
        final InnerArray<Furniture2> group = node != null ? node.items : new InnerArray<>(start);
        mover.moveGroup(group, move, false);
        // Only the runner's graph is dropped. This query's own graph, if a GETTER run filled it,
        // still holds the nodes and links from before the move.
        runner.clear();
    }
}
