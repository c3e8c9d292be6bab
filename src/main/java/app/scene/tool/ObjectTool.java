/*
 * Base for the tools that move or turn the selected objects. It holds the camera, the room
 * controller whose objectStore supplies the selection and its orientation, and a floor grid drawn
 * as a guide. Subclasses handle the touch events; propagateMove lets a tool correct the shared
 * step when an object ends up somewhere other than requested, and updateGrid places and scales the
 * grid around the selection box after a move. The grid is shown or updated only while active is
 * true.
 */
package app.scene.tool;

import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.geom.vector3.Vector32;
import app.geom.matrix.AxisAngle;
import app.geom.matrix.Event;
import collision.obb.OrientedBoundingBox;
import app.quadenix.room.layout.RoomController;
import app.flooring.poi.Furniture2;
import app.scene.objects.FloorGrid;
import app.ui.picking.GeometryUtils;
import app.render.engine.shader.Surface2;
import render.pbr.shaders.CursorUtils;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

public abstract class ObjectTool extends ComposedObj implements Disposable {
    public final Camera camera;
    public final FloorGrid gridObj;
    public final RoomController scene;
    /**
     * Grid reference point; updateGrid sets it to the selection's average center and hands it to
     * the grid shader as its origin.
     */
    public final Vector32 gridOrigin;
    /**
     * Gate for showGrid and updateGrid; while false, neither of them touches the grid.
     */
    public boolean active;
    /** Whether the objects this tool moves keep their ground shadow while they move. */
    public boolean shadowEnabled = true;

    public ObjectTool(final BasicObj object, final RoomController control, final Camera cam) {
        super(object);
        this.scene = control;
        this.camera = cam;
        this.gridOrigin = new Vector32(0.0f);
        // Grid of size 100 lying on the floor, marked unselectable.
        this.gridObj = new FloorGrid(this, 100.0f, Model3D.Orientation.floor, new Vector32(0.0f));
        this.gridObj.setSelectable(false);
    }

    public void propagateMove(final int nthSelected, final Vector3 newPosition, final Furniture2 furniture, final Vector3 translation, final Vector3 oldPosition) {
        // newPosition is turned in place into the gap between the requested and the actual
        // position; if that gap is within 0.1, nothing else happens.
        if (!GeometryUtils.isNearZero(newPosition.sub(furniture.getPosition()), 0.1f)) {
            newPosition.scl(-1.0f);
            // translation is the caller's step vector, so rewriting it to the distance actually
            // covered changes the step used by the rest of the caller's loop. Example: old x 2,
            // requested 3, actual 2.5 give a gap of 0.5, negated to -0.5, and a step of 0.5.
            translation.set(furniture.getPosition()).sub(oldPosition);
            // Walks backward over the objects earlier in the selection, passing each the negated
            // gap through setPosition with its flag set.
            int i = nthSelected - 1;
            while (i >= 0) {
                this.scene.objectStore.selected.get(i).setPosition(newPosition.x, newPosition.y, newPosition.z, true);
                --i;
            }
        }
    }

    public abstract boolean touchDown(final int p0, final int p1, final int p2, final int p3);

    public abstract boolean touchDragged(final int p0, final int p1, final int p2);

    public abstract boolean touchUp(final int p0, final int p1, final int p2, final int p3);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void reset();

    public void showGrid() {
        if (this.active) {
            this.gridObj.show();
        }
    }

    public void updateGrid(final OrientedBoundingBox box) {
        if (box != null && this.active) {
            // gridOrigin follows the selection's average center; for wall selections its z is then
            // replaced by the box face's z.
            final Vector3 average = this.scene.averageCenter(new Vector3());
            this.gridOrigin.setComponents(average.x, average.y, average.z);
            if (this.scene.objectStore.orientation == Model3D.Orientation.wall) {
                // Wall selections place the grid at the center of the box face on its negative-Z
                // side.
                final Vector3 faceCenterNegZ = box.getFaceCenterNegZ();
                this.gridObj.setPosition(faceCenterNegZ.x, faceCenterNegZ.y, this.gridOrigin.z = faceCenterNegZ.z, false);
            }
            final Vector3 sub = new Vector3();
            sub.set(box.dimensions);
            final FloorGrid gridObj = this.gridObj;
            // Example: box dimensions (2, 1, 3) give a grid scale of 3 × 0.8 = 2.4.
            final float n = GeometryUtils.max(sub.x, sub.y, sub.z) * 0.8f;
            final Vector32 gridOrigin = this.gridOrigin;
            final Model3D.Orientation orientation = this.scene.objectStore.orientation;
            final Representation3D representation3D = (Representation3D) gridObj.getComponent(ModelRenderer.typeId);
            // Only a renderer whose shader type is exactly SurfaceStyle is adjusted; a subclass of
            // it fails the class comparison and the grid's shader is left as it is.
            if (representation3D != null && representation3D.getShaderType().getClass() == Surface2.SurfaceStyle.class) {
                final Surface2.SurfaceStyle surfaceStyle = (Surface2.SurfaceStyle) representation3D.getShaderType();
                surfaceStyle.scale = n;
                // cases follow the declaration order of Model3D.Orientation
                switch (orientation.ordinal()) {
                    case 0:
                    case 3: {
                        // Ordinals 0 and 3 pin the origin to height 0 and give the model a fresh
                        // Event as its transform.
                        gridOrigin.y = 0.0f;
                        surfaceStyle.origin = gridOrigin;
                        surfaceStyle.tiled = false;
                        representation3D.model.setTransform(new Event());
                        break;
                    }
                    case 1: {
                        surfaceStyle.origin = gridOrigin;
                        surfaceStyle.tiled = false;
                        final Event event = new Event();
                        // Ordinal 1 turns the grid about the X axis and keeps only the grid's z
                        // from its position, written into entries 12 to 14 with x and y zeroed.
                        event.set(AxisAngle.INSTANCE.toMatrix(Vector32.UNIT_X, 1.570795f));
                        final float z = gridObj.getPosition().z;
                        final float[] values = event.values;
                        values[12] = 0.0f;
                        values[13] = 0.0f;
                        values[14] = z;
                        representation3D.model.setTransform(event);
                        return;
                    }
                    default: {
                        // Any other ordinal, including 2, only logs the error; the scale set above
                        // stays.
                        CursorUtils.logError("[FloorGrid] : Error, orientation not recognized");
                        break;
                    }
                }
            }
        }
    }
}
