/*
 * Fixes the generic Link to nodes of furniture groups with a Vector3 value. This gives the
 * placement graph's links one concrete type that Endpoint and Graph can list.
 */
package app.quadenix.viewer.gdx.core.picking.graph;

import com.badlogic.gdx.math.Vector3;

import app.flooring.poi.Furniture2;

/**
 * A link of the placement graph between two groups of furniture whose boxes touch or come close;
 * its value goes from the centre of the first group's box to the centre of the second's, the way
 * the second is pushed to get clear of the first.
 */
public class Connection extends Link<Endpoint<Furniture2>, Vector3> {

    public Connection(final Endpoint<Furniture2> from, final Endpoint<Furniture2> to, final Vector3 value) {
        super(from, to, value);
    }
}
