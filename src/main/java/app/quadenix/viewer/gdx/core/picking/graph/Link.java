/*
 * A generic edge whose two nodes and value are fixed when it is made.
 */
package app.quadenix.viewer.gdx.core.picking.graph;

/**
 * An edge of a graph: the two nodes it joins, in the order it was made, and the value it carries.
 *
 * @param <N> the nodes it joins
 * @param <V> the value it carries
 */
public class Link<N, V> {

    public final N from;
    public final N to;
    public final V value;

    public Link(final N from, final N to, final V value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    /**
     * The node at the other end from the given one.
     */
    public N other(final N node) {
        // Compares by identity. Given a node that is neither end, this returns from; a link whose
        // ends are the same node returns that node.
        return node == from ? to : from;
    }
}
