/*
 * Moves the selection along a single world axis picked from its orientation. touchDown stores the
 * pointer position. Each touchDragged turns the pixel delta since the last event into a step along
 * Y or Z, scales it by camera distance, moves every selected object through the subclass's
 * applyMove with propagateMove correcting the shared step, and refreshes the grid. touchUp records
 * a snapshot.
 */
package app.scene.tool;

import collision.obb.OrientedBoundingBox;
import app.quadenix.room.layout.RoomController;
import app.flooring.poi.Furniture2;
import app.ui.picking.CollisionType;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

/**
 * Moves the selected objects along one axis chosen from the selection orientation.
 */
public abstract class TranslateTool extends ObjectTool {

    /**
     * Pointer position from the previous event, replaced after each drag so steps are incremental.
     */
    public final Vector2 lastTouch = new Vector2();
    public boolean pendingDrag = false;

    public TranslateTool(final BasicObj object, final RoomController scene, final Camera cam) {
        super(object, scene, cam);
        this.setPhysicalSupport(false);
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.hide();
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(final Matrix4 transf, final Vector3 scale) {
        return this.getWorldBoundingBox();
    }

    @Override
    public void onHide() {
        this.hide();
        this.gridObj.hide();
    }

    @Override
    public boolean touchDown(final int x, final int y, final int pointer, final int button) {
        // A null selection is refused; an empty one passes here and is then ignored by
        // touchDragged and touchUp.
        if (this.scene.objectStore.selected == null) {
            return false;
        }
        this.lastTouch.set((float) x, (float) y);
        return true;
    }

    @Override
    public boolean touchDragged(final int x, final int y, final int pointer) {
        if (!this.scene.objectStore.selected.isEmpty()) {
            final Vector2 sub = new Vector2((float) x, (float) y).sub(this.lastTouch);
            // Camera distance over 1500: at 30 units, each pixel moves 0.02 units.
            final float n = this.scene.averageCenter(new Vector3()).dst(this.camera.position) / 1500.0f;
            Vector3 newScl = null;
            // cases follow the declaration order of Model3D.Orientation
            switch (this.scene.objectStore.orientation.ordinal()) {
                case 0: {
                    // Ordinal 0 moves vertically; screen y grows downward, so dragging up raises
                    // the objects.
                    newScl = Vector3.Y.cpy().scl(-sub.y);
                    break;
                }
                // Ordinals other than 0 and 1, including 3, give a zero step.
                default: {
                    newScl = Vector3.Zero.cpy();
                    break;
                }
                case 1: {
                    // Ordinal 1 moves along Z with horizontal drag, mirrored when the camera's
                    // direction points toward -X.
                    if (this.camera.direction.cpy().nor().dot(Vector3.X.cpy()) < 0.0f) {
                        newScl = Vector3.Z.cpy().scl(-sub.x);
                        break;
                    }
                    newScl = Vector3.Z.cpy().scl(sub.x);
                    break;
                }
            }
            newScl.scl(n);
            final Vector3 set = new Vector3();
            final Vector3 set2 = new Vector3();
            for (int i = 0; i < this.scene.objectStore.selected.size; ++i) {
                final Furniture2 object = this.scene.objectStore.selected.get(i);
                set2.set(object.getPosition());
                // propagateMove may rewrite newScl to the distance this object actually moved, and
                // later objects in the loop then use that step.
                set.set(set2).add(newScl);
                this.applyMove(object, newScl, object.orientation, object.getPhysicMode());
                this.propagateMove(i, set, object, newScl, set2);
            }
            this.updateGrid(this.scene.selectionBox);
            this.lastTouch.set((float) x, (float) y);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(final int x, final int y, final int pointer, final int button) {
        if (!this.scene.objectStore.selected.isEmpty()) {
            this.scene.recordSnapshot(this.scene.objectStore.selected);
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        this.show();
        this.showGrid();
    }

    public abstract void applyMove(final BasicObj p0, final Vector3 p1, final Model3D.Orientation p2, final CollisionType p3);

    @Override
    public void reset() {
    }

    @Override
    public void dispose() {
    }
}
