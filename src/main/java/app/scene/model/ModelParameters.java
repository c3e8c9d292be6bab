/*
 * Captures the display settings of a Model3D at construction in final fields. The corner and
 * origin vectors are copied. Missing enum settings and a missing origin get defaults, and an
 * offset is derived from the corners and the position.
 */
package app.scene.model;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.poi.controller.UiSettings;

/** Parameters to tweak the displayed model. */
public class ModelParameters {

  public final Vector3 minCorner;
  public final Vector3 maxCorner;
  public final Vector3 offset;
  public final Model3D.DimensionUnit unit;

  public final boolean showGrid;
  public final boolean showAxes;
  public final Model3D.MarkerCenter markerCenter;
  public final Model3D.AxisPosition xAxisPosition;
  public final Model3D.AxisPosition yAxisPosition;
  public final Model3D.AxisPosition zAxisPosition;
  public final Vector3 origin;

  public final boolean showLabels;
  public final UiSettings labelStyle;

  public final boolean sticky;
  /** The model's pois are chosen zone by zone. */
  public final boolean zoned;
  /** The model is a group: its parts are selected together. */
  public final boolean grouped;
  /** The user may move the model and, through it, its accessories. */
  public final boolean allowMove;

  public ModelParameters(final Model3D parameters) {
    minCorner = parameters.minCorner.cpy();
    maxCorner = parameters.maxCorner.cpy();
    // Offset is minCorner minus position minus maxCorner: corners (0,0,0) and (4,4,4) with
    // position (1,2,3) give (-5,-6,-7).
    offset = minCorner.cpy().sub(parameters.getPosition()).sub(maxCorner);
    unit = parameters.dimensionUnit;

    showGrid = parameters.showGrid;
    showAxes = parameters.showAxes;
    // A null marker center falls back to CENTER. Null axis positions become CENTER for x and z and
    // FRONT for y, and a null origin becomes the zero vector.
    markerCenter = parameters.markerCenter == null
      ? Model3D.MarkerCenter.CENTER : parameters.markerCenter;
    xAxisPosition = parameters.xAxisPosition == null
      ? Model3D.AxisPosition.CENTER : parameters.xAxisPosition;
    yAxisPosition = parameters.yAxisPosition == null
      ? Model3D.AxisPosition.FRONT : parameters.yAxisPosition;
    zAxisPosition = parameters.zAxisPosition == null
      ? Model3D.AxisPosition.CENTER : parameters.zAxisPosition;
    origin = parameters.origin == null
      ? new Vector3() : parameters.origin.cpy();

    showLabels = parameters.showLabels;
    // Kept by reference, unlike the vectors, which are copied.
    labelStyle = parameters.labelStyle;

    sticky = parameters.sticky;
    zoned = parameters.zoned;
    grouped = parameters.isGroup;
    allowMove = parameters.movable;
  }

}
