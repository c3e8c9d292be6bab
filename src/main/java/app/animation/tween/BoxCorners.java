/*
 * Four vectors, each created once and final, so a pose is saved by copying values into them rather
 * than by replacing them.
 */
package app.animation.tween;

import com.badlogic.gdx.math.Vector3;

/**
 * A saved camera pose (position, direction, up and the point it orbits), kept so that a camera
 * move can be undone or animated from.
 */
public class BoxCorners {

    public final Vector3 position = new Vector3();
    public final Vector3 direction = new Vector3();
    public final Vector3 up = new Vector3();
    public final Vector3 target = new Vector3();
}
