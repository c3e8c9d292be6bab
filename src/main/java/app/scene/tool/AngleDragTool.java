/*
 * Turns a two-pointer twist into a rotation of the selected objects. touchDown stores where
 * pointers 0 and 1 start. Each touchDragged measures how far the line between the two pointers has
 * turned since the previous event, and the subclass's rotateObjects applies that angle around the
 * selection's average center. touchUp records a snapshot of the selection once a pointer lifts.
 */
package app.scene.tool;

import engine.collections.InnerArray;
import app.quadenix.room.layout.RoomController;
import app.flooring.poi.Furniture2;
import app.ui.picking.CollisionType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

/**
 * Rotates the selected objects by the angle between two pointers.
 */
public abstract class AngleDragTool extends ObjectTool {

    // queried once when the class is loaded; the values are not kept
    static {
        Gdx.graphics.getWidth();
        Gdx.graphics.getDensity();
    }

    /**
     * Last screen positions of pointers 0 and 1; each drag event updates only the pointer that
     * moved.
     */
    public final Vector2 firstTouch = new Vector2();
    public final Vector2 secondTouch = new Vector2();
    public float referenceAngle;
    public float currentAngle;
    public float angleOffset;

    public AngleDragTool(final BasicObj object, final RoomController control, final Camera cam) {
        super(object, control, cam);
        this.setPhysicalSupport(false);
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.hide();
    }

    @Override
    public void onHide() {
        this.hide();
        this.gridObj.hide();
    }

    @Override
    public boolean touchDown(final int x, final int y, final int pointer, final int button) {
        // With nothing selected the event is left unhandled; pointers beyond the second are
        // accepted but not tracked.
        if (this.scene.objectStore.selected.size == 0) {
            return false;
        }
        if (pointer == 0) {
            this.firstTouch.set((float) x, (float) y);
        } else if (pointer == 1) {
            this.secondTouch.set((float) x, (float) y);
        }
        return true;
    }

    @Override
    public boolean touchDragged(final int x, final int y, final int pointer) {
        final InnerArray<Furniture2> selected = this.scene.objectStore.selected;
        if (selected.size > 0 && (pointer == 0 || pointer == 1)) {
            // The pointer-to-pointer vector is copied before the moving pointer is updated, so the
            // angle compares the old line with the new one.
            final Vector2 cpy = this.secondTouch.cpy();
            cpy.sub(this.firstTouch);
            if (pointer == 0) {
                this.firstTouch.set((float) x, (float) y);
            } else if (pointer == 1) {
                this.secondTouch.set((float) x, (float) y);
            }
            final Vector2 sub = this.secondTouch.cpy().sub(this.firstTouch);
            // Vector2.angle gives the signed angle in degrees from sub to cpy, which is then
            // doubled. Example: first pointer at (0,0), second moving from (100,0) to (100,100);
            // sub is (100,100), cpy is (100,0), the angle is -45 and n is -90.
            final float n = sub.angle(cpy) * 2.0f;
            this.normalizeAngle();
            // normalizeAngle runs first, pulling currentAngle back if it drifted a full turn, and
            // the value rotateObjects returns is then subtracted from it.
            this.currentAngle -= this.rotateObjects(selected, n, this.scene.objectStore.orientation, true, this.scene.averageCenter(new Vector3()));
        }
        return true;
    }

    @Override
    public boolean touchUp(final int x, final int y, final int pointer, final int button) {
        final InnerArray<Furniture2> selected = this.scene.objectStore.selected;
        if (selected.size > 0) {
            this.scene.recordSnapshot(selected);
        }
        return true;
    }

    @Override
    public void onShow() {
        this.show();
        this.showGrid();
    }

    public abstract float rotateObjects(final InnerArray<Furniture2> selected, final float n, final Model3D.Orientation orientation, final boolean b, final Vector3 vector3);

    public final void normalizeAngle() {
        // Example: referenceAngle 0 and currentAngle 370 differ by 370, so currentAngle returns to
        // 0; at 359 it is kept.
        if (Math.abs(this.currentAngle - this.referenceAngle) >= 360.0f) {
            this.currentAngle = this.referenceAngle;
        }
    }

    @Override
    public void dispose() {
    }
}
