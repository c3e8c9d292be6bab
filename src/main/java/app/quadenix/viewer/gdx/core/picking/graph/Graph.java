/*
 * Keeps nodes and edges as plain lists. QueryRunner fills its own Graph when it builds, and a
 * GETTER run copies one node's neighbourhood into a Query's Graph.
 */
package app.quadenix.viewer.gdx.core.picking.graph;

import com.badlogic.gdx.utils.Array;

import app.flooring.poi.Furniture2;

/**
 * Nodes and links of the placement graph, or the part of it that a query picked out.
 */
public class Graph {

    public final Array<Endpoint<Furniture2>> nodes = new Array<>();
    public final Array<Connection> edges = new Array<>();

    public void clear() {
        nodes.clear();
        edges.clear();
    }

    /**
     * The node whose group holds the furniture, or null.
     */
    public Endpoint<Furniture2> nodeOf(final Furniture2 furniture) {
        // Scans the nodes in order and returns the first whose group contains the furniture.
        for (final Endpoint<Furniture2> node : nodes) {
            if (node.items.contains(furniture)) {
                return node;
            }
        }
        return null;
    }
}
