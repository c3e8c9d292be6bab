/*
 * Component lifecycle contract, with a type id that entities store components under.
 */
package app.engine.ecs;

import app.geom.matrix.Event;

public interface Component {

    void start ();

    void dispose ();

    void attach (Event event);

    void stop ();

    int getTypeId ();

    void reset ();
}
