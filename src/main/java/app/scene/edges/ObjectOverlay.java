/*
 * Base class for the dimension overlays BoxView, SideView and PlainLabel, which share a colour, a
 * camera controller and an orientation flag. Each subclass keeps the last box passed to
 * updateScene and derives the visible edges from it for a given camera. Until controller is set,
 * the subclasses that draw lines build nothing.
 */
package app.scene.edges;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.animation.tween.CameraInputController;
import app.flooring.poi.Segment;
import app.geom.matrix.Event;
import app.geom.vector4.Color2;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;

/**
 * A view drawn over a measured object: it is rebuilt from the measured box on each change
 * ({@link #updateScene}) and gives the edges the dimension labels sit on
 * ({@link #getVisibleEdges}), one per axis.
 */
public abstract class ObjectOverlay extends ComposedObj {

    /** Colour of every line of the view. */
    public final Color2 color;

    /** Camera holder of the measure overlay, set by it after creation. */
    public CameraInputController controller;

    /**
     * Whether the view follows the measured box's own orientation rather than the world axes; set
     * by EnableDimensionBoxOrientationCommand.
     */
    public boolean orientationEnabled = true;

    /**
     * Added as a child of parent; the colour object is kept as given and used for every line.
     */
    public ObjectOverlay(final BasicObj parent, final Color2 color) {
        super(parent);
        this.color = color;
    }

    /**
     * The edges labels are placed on, x, y and z groups at indexes 0 to 2; entries may be null
     * when no edge of a group is on screen.
     */
    public abstract InnerArray<Segment> getVisibleEdges(PerspectiveCamera camera);

    /** Rebuilds the view around the measured box, given in the frame of cause. */
    public abstract void updateScene(OrientedBoundingBox newScene, Event cause);
}
