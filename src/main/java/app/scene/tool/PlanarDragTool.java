/*
 * Drags the selection in a plane matched to its orientation, turning screen movement into world
 * steps. touchDragged takes the pixel delta since the previous event, maps it through the camera's
 * horizontal heading, scales it by camera distance and passes it to translateObjects.
 * translateObjects moves each object through the subclass's applyMove and lets propagateMove
 * correct the step. dragObjects does the same for a step given directly, using each object's own
 * orientation and four fixed view quadrants; it records a snapshot on every call, while the touch
 * path records one in touchUp.
 */
package app.scene.tool;

import engine.collections.InnerArray;
import collision.obb.OrientedBoundingBox;
import app.quadenix.room.layout.RoomController;
import app.flooring.poi.Furniture2;
import app.ui.picking.CollisionType;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

/**
 * Drags the selected objects in a plane chosen from the selection orientation.
 */
public abstract class PlanarDragTool extends ObjectTool {
    /**
     * Screen position of the previous touch event; touchDragged overwrites it after each move so
     * deltas stay incremental.
     */
    public final Vector2 touchStart = new Vector2();

    public PlanarDragTool(final BasicObj obj, final RoomController scene, final Camera cam) {
        super(obj, scene, cam);
        this.setPhysicalSupport(false);
        this.setPhysicMode(CollisionType.NO_PHYSIC);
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
        // Only a null selection is refused here; an empty one is accepted and then ignored by
        // touchDragged.
        if (this.scene.objectStore.selected == null) {
            return false;
        }
        this.touchStart.set((float) x, (float) y);
        return true;
    }

    @Override
    public boolean touchDragged(final int x, final int y, final int pointer) {
        if (this.scene.objectStore.selected.size > 0) {
            final Vector2 sub = new Vector2((float) x, (float) y).sub(this.touchStart);
            final Model3D.Orientation orientation = this.scene.objectStore.orientation;
            // The camera's view direction flattened onto the horizontal plane and normalized.
            final Vector3 cpy = this.camera.direction.cpy();
            cpy.y = 0.0f;
            cpy.nor();
            Vector3 dragObjects = null;
            // cases follow the declaration order of Model3D.Orientation
            switch (orientation.ordinal()) {
                case 0: {
                    final Quaternion setFromCross = new Quaternion();
                    // Ordinal 0 builds the rotation taking -Z onto the flattened view direction,
                    // so the screen delta applied as (dx, 0, dy) moves along the floor relative to
                    // the view.
                    setFromCross.setFromCross(Vector3.Z.cpy().scl(-1.0f), cpy);
                    dragObjects = setFromCross.transform(new Vector3(sub.x, 0.0f, sub.y));
                    break;
                }
                default: {
                    dragObjects = Vector3.Zero.cpy();
                    break;
                }
                case 1: {
                    // When the view faces +Z or sideways, horizontal drag is mirrored; screen y
                    // grows downward, so its sign is inverted for world y.
                    if (cpy.cpy().nor().dot(Vector3.Z.cpy()) >= 0.0f) {
                        sub.x *= -1.0f;
                    }
                    dragObjects = new Vector3(sub.x, -sub.y, 0.0f);
                    break;
                }
                case 3: {
                    // Ordinal 3 keeps only horizontal drag, applied along world X.
                    if (cpy.cpy().nor().dot(Vector3.Z.cpy()) >= 0.0f) {
                        sub.x *= -1.0f;
                    }
                    dragObjects = new Vector3(sub.x, 0.0f, 0.0f);
                    break;
                }
            }
            // The step scales with camera distance: a selection 15 units away and a 10 pixel drag
            // move 10 × 15 / 1500 = 0.1 units.
            dragObjects.scl(this.scene.averageCenter(new Vector3()).dst(this.camera.position) / 1500.0f);
            // translateObjects may rewrite dragObjects in place through propagateMove.
            this.translateObjects(this.scene.objectStore.selected, dragObjects, true);
            this.updateGrid(this.scene.selectionBox);
            this.touchStart.set((float) x, (float) y);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(final int x, final int y, final int pointer, final int button) {
        final InnerArray<Furniture2> selected = this.scene.objectStore.selected;
        if (selected.size <= 0) return false;
        this.scene.recordSnapshot(selected);
        return true;
    }

    @Override
    public void onShow() {
        this.show();
        this.showGrid();
    }

    /**
     * Moves each selected object by a step given in view-relative terms; the wall cases flip a
     * local copy of vector2.x.
     */
    public final void dragObjects(final Vector2 vector2) {
        Vector3 dragObjects = new Vector3();
        for (int i = 0; i < this.scene.objectStore.selected.size; ++i) {
            Furniture2 selected = this.scene.objectStore.selected.get(i);
            final Model3D.Orientation orientation = selected.orientation;
            final Vector3 cpy = this.camera.direction.cpy();
            cpy.y = 0.0f;
            // Here the flattened direction is negated, so it points back toward the viewer.
            cpy.nor().scl(-1.0f);
            // Rotating the X and Z axes by -45 degrees about Y gives two diagonal axes; the signs
            // of their dot products with the view vector split the view into four quadrants, each
            // mapping the step to a quarter-turn of (x, 0, y).
            final Matrix4 mat4 = new Matrix4().rotate(Vector3.Y, -45.0f);
            // cases follow the declaration order of Model3D.Orientation
            switch (orientation.ordinal()) {
                case 0: {
                    Vector3 nor = Vector3.X.cpy().mul(mat4).nor();
                    final Vector3 nor2 = Vector3.Z.cpy().mul(mat4).nor();
                    final float dot = cpy.dot(nor);
                    final float dot2 = cpy.dot(nor2);
                    // Example: both dots positive give (x, 0, y); only the first positive gives
                    // (y, 0, -x); only the second gives (-y, 0, x).
                    if (dot > 0.0f) {
                        if (dot2 > 0.0f) {
                            dragObjects = new Vector3(vector2.x, 0.0f, vector2.y);
                            break;
                        }
                        dragObjects = new Vector3(vector2.y, 0.0f, -vector2.x);
                        break;
                    } else if (dot2 > 0.0f) {
                        dragObjects = new Vector3(-vector2.y, 0.0f, vector2.x);
                        break;
                    } else {
                        dragObjects = new Vector3(-vector2.x, 0.0f, -vector2.y);
                        break;
                    }
                }
                default: {
                    dragObjects = Vector3.Zero.cpy();
                    break;
                }
                case 1: {
                    float stepX = vector2.x;
                    // Since cpy is negated here, the final x keeps its sign when the view faces -Z
                    // or sideways and is mirrored when it faces +Z.
                    if (cpy.cpy().nor().dot(Vector3.Z.cpy()) >= 0.0f) {
                        stepX *= -1.0f;
                    }
                    dragObjects = new Vector3(-stepX, -vector2.y, 0.0f);
                    break;
                }
                case 3: {
                    float stepX = vector2.x;
                    if (cpy.cpy().nor().dot(Vector3.Z.cpy()) >= 0.0f) {
                        stepX *= -1.0f;
                    }
                    dragObjects = new Vector3(-stepX, 0.0f, 0.0f);
                    break;
                }
            }
            // Every object moves with no physics and the last flag false, whatever its own physic
            // mode.
            this.applyMove(selected, dragObjects, CollisionType.NO_PHYSIC, false);
        }
        this.scene.averageCenter(dragObjects);
        this.updateGrid(this.scene.selectionBox);
        // The grid update and snapshot run on every call, even with nothing selected.
        this.scene.recordSnapshot(this.scene.objectStore.selected);
    }

    public void translateObjects(final InnerArray<Furniture2> list, final Vector3 vector3, final boolean b) {
        final Vector3 set = new Vector3();
        final Vector3 set2 = new Vector3();
        for (int i = 0; i < list.size; ++i) {
            // set2 keeps the position before the move and set the requested one; both vectors are
            // reused across iterations.
            final Furniture2 object = list.get(i);
            set2.set(object.getPosition());
            set.set(set2).add(vector3);
            // Each object moves with its own physic mode here, unlike in dragObjects.
            this.applyMove(object, vector3, object.getPhysicMode(), b);
            // propagateMove may shorten vector3 to the distance this object actually covered, and
            // later objects then move by that.
            this.propagateMove(i, set, object, vector3, set2);
        }
    }

    public abstract void applyMove(final BasicObj p0, final Vector3 p1, final CollisionType p2, final boolean p3);

    @Override
    public void dispose() {
    }
}
