/*
 * Builds the placement graph lazily and answers Query objects on it. Callers set objects and
 * scene, then call run or nodeOf. The first of those calls after clear builds the nodes and links
 * from the furniture's world boxes at that moment. Later calls reuse them until clear runs again,
 * as Query.moveAlong does after each move.
 */
package app.quadenix.viewer.gdx.core.picking.graph;

import com.badlogic.gdx.utils.Queue;

import app.flooring.poi.Furniture2;
import app.quadenix.viewer.gdx.core.picking.search.Query;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers queries on the placement graph of a room: one node for the group being placed
 * ({@link #objects}), one for each other furniture of the room ({@link #scene}), and a link between
 * every two nodes whose boxes touch or are less than {@link #LINK_GAP} apart. The graph is built on
 * the first run after {@link #clear()}, from the boxes the furniture has then.
 */
public class QueryRunner {

    /**
     * Largest gap, in scene units (mm), between two boxes that are still linked.
     */
    public static final float LINK_GAP = 50f;

    /**
     * The group the queries are about; it is one node whatever its members touch among themselves.
     */
    public InnerArray<Furniture2> objects;
    /**
     * The furniture placed in the room; null until the spatial index is first rebuilt.
     */
    public InnerArray<Furniture2> scene;

    private final Graph graph = new Graph();

    /**
     * Drops the graph, so that the next run builds it again from where the furniture is now.
     */
    public void clear() {
        graph.clear();
    }

    /**
     * Fills the query's answer for its mode: the degree of its target's node, the furniture
     * reachable from its target (or from the group), or the links of its target's node.
     */
    public void run(final Query query) {
        // An empty node list means the graph is not built yet. A build always adds the group's
        // node, so the graph is built only once per clear.
        if (graph.nodes.size == 0) {
            build();
        }
        switch (query.mode) {
            case DEGREE: {
                final Endpoint<Furniture2> node = graph.nodeOf(query.target);
                // A target held by no node gives 0; a piece touching both the group and one other
                // piece gives 2.
                query.depth = node == null ? 0 : node.links.size;
                break;
            }
            case GATHER: {
                // Without a target the walk starts at node 0, the group, which first() always
                // finds after a build.
                final Endpoint<Furniture2> start =
                        query.target == null ? graph.nodes.first() : graph.nodeOf(query.target);
                if (start != null) {
                    gather(start, query.results);
                }
                break;
            }
            case GETTER: {
                final Endpoint<Furniture2> node = graph.nodeOf(query.target);
                if (node != null) {
                    // Adds references to the runner's own nodes and links, so the answer keeps
                    // describing the last build even after the runner is cleared.
                    query.graph.nodes.add(node);
                    for (final Connection link : node.links) {
                        query.graph.edges.add(link);
                        query.graph.nodes.add(link.other(node));
                    }
                }
                break;
            }
        }
    }

    /**
     * The node of the graph holding the furniture, building the graph first if needed.
     */
    public Endpoint<Furniture2> nodeOf(final Furniture2 furniture) {
        if (graph.nodes.size == 0) {
            build();
        }
        return graph.nodeOf(furniture);
    }

    /**
     * Furniture of every node reachable from start, breadth first, start's own first.
     */
    private static void gather(final Endpoint<Furniture2> start, final InnerArray<Furniture2> results) {
        // Endpoint keeps Object's equals and hashCode, so seen tracks nodes by identity. Marking a
        // node when it is queued keeps each node in the queue only once, even around a cycle of
        // links.
        final Set<Endpoint<Furniture2>> seen = new HashSet<>();
        final Queue<Endpoint<Furniture2>> queue = new Queue<>();
        seen.add(start);
        queue.addLast(start);
        while (queue.notEmpty()) {
            final Endpoint<Furniture2> node = queue.removeFirst();
            results.addAll(node.items);
            for (final Connection link : node.links) {
                final Endpoint<Furniture2> next = link.other(node);
                if (seen.add(next)) {
                    queue.addLast(next);
                }
            }
        }
    }

    private void build() {
        // The group is always the first node, so its links all start from it.
        final InnerArray<Furniture2> group = objects != null ? objects : new InnerArray<>(16);
        graph.nodes.add(new Endpoint<>(group));
        if (scene != null) {
            for (final Furniture2 furniture : scene) {
                // Pieces already in the group get no node of their own, so nodeOf finds them in
                // the group's node.
                if (!group.contains(furniture)) {
                    graph.nodes.add(new Endpoint<>(new InnerArray<>(furniture)));
                }
            }
        }
        final OrientedBoundingBox[] boxes = new OrientedBoundingBox[graph.nodes.size];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = boundsOf(graph.nodes.get(i).items);
        }
        for (int i = 0; i < boxes.length; i++) {
            if (!boxes[i].isValid()) continue;
            // Starting j at i + 1 tests each pair of nodes once. Two nodes therefore share at most
            // one link, and its from always has the lower index.
            for (int j = i + 1; j < boxes.length; j++) {
                if (!boxes[j].isValid()) continue;
                // Overlapping boxes are always linked. Otherwise, boxes 30 apart are linked and
                // boxes 60 apart are not.
                if (boxes[i].intersects(boxes[j], true) || boxes[i].getSeparation(boxes[j]).len() <= LINK_GAP) {
                    final Endpoint<Furniture2> from = graph.nodes.get(i);
                    final Endpoint<Furniture2> to = graph.nodes.get(j);
                    // The value is the centre of j's box minus the centre of i's, copied first so
                    // that sub leaves the box's own centre untouched. Centres (0,0,0) and
                    // (800,0,0) give (800,0,0).
                    final Connection link = new Connection(from, to, boxes[j].center.cpy().sub(boxes[i].center));
                    graph.edges.add(link);
                    from.links.add(link);
                    to.links.add(link);
                }
            }
        }
    }

    /**
     * World box around every furniture of the group.
     */
    public static OrientedBoundingBox boundsOf(final InnerArray<Furniture2> group) {
        // Makes a new box on each call, grown by each piece's world box as it is now; it does not
        // follow later moves.
        final OrientedBoundingBox box = new OrientedBoundingBox();
        box.reset();
        for (final Furniture2 furniture : group) {
            box.include(furniture.getWorldBoundingBox());
        }
        return box;
    }
}
