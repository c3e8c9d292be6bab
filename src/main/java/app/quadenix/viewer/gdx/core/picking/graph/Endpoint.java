/*
 * Pairs a group with the links touching it. When QueryRunner builds the graph it adds each link to
 * both of its ends, so a node's links reach its neighbours in either direction.
 */
package app.quadenix.viewer.gdx.core.picking.graph;

import com.badlogic.gdx.utils.Array;

import engine.collections.InnerArray;

/**
 * A node of the placement graph: objects that move as one group (the structure being loaded, or
 * one placed furniture), with the links that join it to the groups it touches.
 *
 * @param <T> the objects of the group
 */
public class Endpoint<T> {

    /**
     * The group itself, not a copy: callers recognise the loaded structure by identity.
     */
    public final InnerArray<T> items;
    public final Array<Connection> links = new Array<>();

    public Endpoint(final InnerArray<T> items) {
        this.items = items;
    }
}
