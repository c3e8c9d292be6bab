/*
 * Lets the user draw a room by clicking: first the floor corners on the floor plane, then the
 * ceiling height along a vertical axis through the first corner. A PlacementCursor child feeds two
 * callbacks. Its position listener drives previewEdge, which redraws a preview strip in
 * ceilingEdges. Its place listener drives onCursorClick, which records points and moves
 * drawingStep from FLOOR_CORNERS to UP_CEILING to FINISHED. Committed points are kept in corners
 * and drawn as floorEdges, which is rebuilt after each addition.
 */
package app.flooring.poi;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.geom.vector4.Colors;

public class RoomDrawingObj extends ComposedObj {
    public final Array<Vector3> corners;
    public DrawingStep drawingStep;
    public PlacementCursor cursor;
    public LineStripObj floorEdges;
    public LineStripObj ceilingEdges;

    public RoomDrawingObj(BasicObj parent, final PerspectiveCamera camera) {
        super(null);
        this.drawingStep = DrawingStep.FLOOR_CORNERS;
        this.cursor = new PlacementCursor(this, camera);
        this.corners = new Array<Vector3>();
        if (this.cursor.placeListener == null) {
            // A place handler already set on the cursor is kept; this one is installed only when
            // none exists.
            this.cursor.placeListener = this::onCursorClick;
        }
        this.cursor.snapping = false;
        this.cursor.listener = this::previewEdge;
    }

    public final void addCorner(final Vector3 point) {
        // The vector is stored as given, and the strip is then rebuilt over all stored points,
        // replacing the previous floorEdges child.
        this.corners.add(point);
        if (null != this.floorEdges) {
            this.removeChild(this.floorEdges);
        }
        this.floorEdges = new LineStripObj(this, LineStripObj.defaultColor, this.corners);
    }

    public final void previewEdge(final Vector3 point) {
        switch (this.drawingStep) {
            case FLOOR_CORNERS: {
                // A preview segment from the last corner to the cursor exists only while the
                // cursor is visible and at least one corner is placed; otherwise the old preview
                // is just removed.
                if (this.cursor.getVisibility() && this.corners.size > 0) {
                    this.removeChild(this.ceilingEdges);
                    final Array<Vector3> edge = new Array<Vector3>();
                    edge.add(this.corners.get(this.corners.size - 1));
                    edge.add(point);
                    this.ceilingEdges = new LineStripObj(this, LineStripObj.defaultColor, edge);
                } else {
                    this.removeChild(this.ceilingEdges);
                }
                break;
            }
            case UP_CEILING: {
                // Keeps the ceiling from going below the first corner's height; the caller's
                // vector is changed in place.
                if (point.y < this.corners.first().y) {
                    point.y = this.corners.first().y;
                }
                if (null != this.ceilingEdges) {
                    this.removeChild(this.ceilingEdges);
                }
                // The cursor y is used directly as the offset added to every corner, e.g. floor
                // corners at y 0 with the cursor at y 250 give a ceiling at y 250.
                final float deltaY = point.y;
                final Array<Vector3> allEdges = new Array<Vector3>();
                allEdges.add(this.corners.get(this.corners.size - 1));
                allEdges.add(point);
                // LineStripObj joins every consecutive pair of points. The sequence last corner,
                // cursor, corner 0, corner 0 raised, corner 1 raised, corner 1, corner 1 raised
                // and so on therefore draws walls and ceiling edges as one zigzag strip.
                for (int i = 0; i < this.corners.size - 1; ++i) {
                    allEdges.add(this.corners.get(i), this.corners.get(i).cpy().add(0.0f, deltaY, 0.0f));
                    allEdges.add(this.corners.get(i).cpy().add(0.0f, deltaY, 0.0f), this.corners.get(i + 1).cpy().add(0.0f, deltaY, 0.0f));
                }
                this.ceilingEdges = new LineStripObj(this, Colors.BLUE, allEdges);
                break;
            }
            case FINISHED: {
                // Removes the preview and detaches the cursor once; later calls find cursor null
                // and only remove the preview.
                this.removeChild(this.ceilingEdges);
                if (this.cursor != null) {
                    this.cursor.listener = null;
                    this.removeChild(this.cursor);
                    this.cursor = null;
                    break;
                }
                break;
            }
        }
    }

    public final void onCursorClick(final Vector3 point, final Quaternion rotation) {
        if (!this.cursor.getVisibility()) {
            return;
        }
        switch (this.drawingStep) {
            case FLOOR_CORNERS: {
                // Clicking close to the first corner closes the floor outline
                if (this.corners.size <= 3 || this.corners.first().dst(point) > 150.0f) {
                    this.addCorner(point);
                    break;
                }
                // Appending the first corner again closes the loop, so the strip draws the last
                // floor edge.
                this.addCorner(this.corners.first());
                this.drawingStep = DrawingStep.UP_CEILING;
                final Vector3 anchor = this.corners.first();
                final Vector3 axis = Vector3.Y.cpy();
                // From here the cursor moves along the vertical axis through the first corner, so
                // the next click sets the ceiling height.
                if (this.cursor.supportMode != PlacementCursor.SupportMode.SUPPORT_AXIS) {
                    this.cursor.anchorPoint = anchor;
                    this.cursor.axisDirection = axis;
                    this.cursor.supportMode = PlacementCursor.SupportMode.SUPPORT_AXIS;
                }
                break;
            }
            case UP_CEILING: {
                if (point.y < this.corners.first().y) {
                    point.y = this.corners.first().y;
                }
                // totalSize is read before the loop because the loop appends to corners. Each
                // floor edge adds the corner, its raised copy and the next corner raised, so a
                // closed outline of 5 stored points gains 12.
                for (int totalSize = this.corners.size, i = 0; i < totalSize - 1; ++i) {
                    this.corners.add(this.corners.get(i));
                    this.corners.add(this.corners.get(i).cpy().add(0.0f, point.y, 0.0f));
                    this.corners.add(this.corners.get(i + 1).cpy().add(0.0f, point.y, 0.0f));
                }
                // The clicked height point goes last, and floorEdges is rebuilt over every stored
                // point, walls and ceiling included.
                this.addCorner(point);
                this.cursor.tracking = false;
                this.drawingStep = DrawingStep.FINISHED;
                break;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (this.cursor != null) {
            // Guarded because cursor is null once drawing has finished.
            this.cursor.tracking = false;
        }
    }

    @Override
    public void show() {
        super.show();
        if (this.cursor != null) {
            this.cursor.tracking = true;
        }
    }

    @Override
    public void remove() {
        // The points are cleared and the cursor is detached with its listener removed before the
        // superclass removal, so the cursor no longer calls previewEdge.
        this.corners.clear();
        if (this.cursor != null) {
            this.cursor.attachTo(null, false);
            this.cursor.listener = null;
        }
        super.remove();
    }

    public enum DrawingStep {
        FLOOR_CORNERS, UP_CEILING, FINISHED;
    }
}
