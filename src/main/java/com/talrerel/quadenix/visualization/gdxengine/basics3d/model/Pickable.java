/*
 * Holds the local transform of a scene object (position, rotation, scale and a reflection matrix)
 * and keeps a world matrix in step with it. Each setter and rotateAround changes the transform
 * fields, then calls updateMatrix to rebuild mat, and most of them also call the subclass's
 * updateBounding so the bounds follow the new pose. Subclasses supply picking, hulls, bounding
 * boxes and visibility through the abstract methods. The getters here derive base, centred and
 * world positions from the shared fields and from mat.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.flooring.poi.Furniture2;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.render.shader.wrapper.RenderContext2.IntersectionMode;
import app.render.shader.wrapper.RenderContext2.RayConfig;

import java.util.Map;

public abstract class Pickable {

    /**
     * World matrix, rebuilt only by updateMatrix from the fields below; editing those fields
     * directly leaves it stale until updateMatrix runs.
     */
    public final Matrix4 mat = new Matrix4();
    public final Vector3 position = new Vector3(0, 0, 0);
    public boolean isARoom;
    /**
     * Scratch vector that getWorldPosition overwrites and returns, so every caller gets the same
     * object and sees it change on the next call.
     */
    public final Vector3 worldPosition = new Vector3(0, 0, 0);
    
    public final Vector3 scale = new Vector3(1, 1, 1);
    // Used for mirror
    public final Matrix4 reflection = new Matrix4();
    public final Quaternion rotation = new Quaternion();
    /**
     * Offset that getBasePos adds to position.
     */
    public final Vector3 offsetBasePos = new Vector3();
    /**
     * Offset from position to the object's centre; getCenteredPos rotates it by rotation first,
     * while getWorldCenteredPos adds it unrotated.
     */
    public final Vector3 posToCn = new Vector3();
    public boolean isSelectable = true;
    public String name = "noName";


    public abstract void centerInstanceToPos(Model3D.Orientation pOrientation);
    public abstract void computePosToCn(Model3D.Orientation pOrientation);
    public abstract boolean get2DPick(Vector2 worldPos);
    public abstract OrientedBoundingBox getExternalModelBB();
    public abstract Map<Furniture2, OrientedBoundingBox> getInnerOBBs();
    public abstract OrientedBoundingBox getObjectBoundingBox();
    public abstract Hull getObjectHull();
    public abstract boolean getVisibility();
    public abstract OrientedBoundingBox getWorldBoundingBox();
    public abstract OrientedBoundingBox getWorldBoundingBox(Matrix4 matrix4, Vector3 scale);
    public abstract Hull getWorldHull();
    public abstract void hide();
    public abstract RayConfig intersect(Ray ray);
    public abstract RayConfig intersect(Ray ray, IntersectionMode mode);
    public abstract void remove();
    public abstract void resetBounding();
    public abstract void show();
    public abstract void updateBounding(boolean muti, boolean isReflection);

    public Vector3 getBasePos() {
        // Returns a new vector, so the caller can change the result without moving the object.
        return position.cpy().add(offsetBasePos);
    }

    public Vector3 getCenteredPos() {
        return getPosition().cpy().add(posToCn.cpy().mul(rotation));
    }

    public Matrix4 getMatrix() {
        return mat;
    }

    public String getName() {
        return name;
    }

    public Vector3 getOffsetBasePos() {
        return offsetBasePos.cpy();
    }

    public Vector3 getPosToCn() {
        return posToCn;
    }

    public Vector3 getPosition() {
        // Returns the live field; changing it moves nothing on screen until updateMatrix runs.
        return position;
    }

    public Matrix4 getReflection() {
        return reflection;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public Vector3 getScale() {
        return scale;
    }

    public Vector3 getWorldCenteredPos() {
        return getWorldPosition().cpy().add(posToCn);
    }

    public Vector3 getWorldPosition() {
        return mat.getTranslation(worldPosition);
    }

    public Quaternion getWorldRotation() {
        // A new quaternion on each call, read from mat and normalised so the result is a unit
        // quaternion.
        final Quaternion rotation = new Quaternion();
        return mat.getRotation(rotation).nor();
    }

    public boolean isARoom() {
        return isARoom;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void rotateAround(Vector3 axis, float degrees, Vector3 point, boolean rotate) {
        // Rotates the offset from the pivot, then adds the pivot back: position (1,0,0), pivot at
        // the origin and 90 degrees about Y give offset (0,0,-1), so the new position is (0,0,-1).
        final Vector3 tmpV = new Vector3(this.position).sub(point);
        final Quaternion tmpQ = new Quaternion(axis, degrees);
        tmpV.mul(tmpQ);

        final Vector3 pos = point.cpy().add(tmpV);
        // With rotate, the turn is composed onto the current orientation; otherwise the
        // orientation becomes exactly the turn. In both branches position ends at pos.
        if (rotate) {
            this.rotation.mul(tmpQ);
            this.position.add(pos.sub(this.position));
        } else {
            this.rotation.set(tmpQ);
            this.position.set(pos);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    public void setAsRoom(boolean aRoom) {
        isARoom = aRoom;
    }

    public void setName(String name) {
        // Keeps only the text after the last slash, so "models/chair" becomes "chair"; a name
        // without a slash is kept whole.
        final String[] n = name.split("/");
        this.name = n[n.length - 1];
    }

    public void setOffsetBasePos(Vector3 offset) {
        offsetBasePos.set(offset);
    }

    public void setPosToCn(Vector3 posToCn) {
        this.posToCn.set(posToCn);
    }

    public void setPosition(float x, float y, float z, boolean add) {
        if (add) {
            this.position.add(x, y, z);
        } else {
            this.position.set(x, y, z);
        }
        updateMatrix();
        // Translation passes false as the first updateBounding flag, while the rotation setters,
        // rotateAround and setReflection pass true.
        updateBounding(false, false);

    }

    public void setReflection(Matrix4 matrix4) {
        this.reflection.set(matrix4);
        updateMatrix();
        updateBounding(true, true);
    }

    public void setRotation(Vector3 axis, float degrees, boolean add) {
        if (add) {
            // Multiplying on the right applies the new turn in the object's current frame, on top
            // of the existing orientation.
            rotation.mul(new Quaternion(axis, degrees));
        } else {
            rotation.set(axis, degrees);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    /**
     * Scales the instance, on the 3 axis.
     *
     * @param scale the new scale
     * @param multi does the new scale must be applied on the old one, or replace the original one
     */
    public void setScale(float scale, boolean multi) {
        setScale(new Vector3(scale, scale, scale), multi);
    }

    public void setSelectable(boolean pSelectable) {
        isSelectable = pSelectable;
    }

    public void updateMatrix() {
        // The order is reflection, translation, rotation, then scale, so a point is scaled first,
        // then rotated and moved, and reflected last.
        mat.set(reflection);
        mat.translate(position);
        mat.rotate(rotation);
        mat.scale(scale.x, scale.y, scale.z);
        
    }

    /**
     * Scales the instance, on the 3 axis.
     *
     * @param scale the new scale
     * @param multi does the new scale must be applied on the old one, or replace the original one
     */
    public void setScale(Vector3 scale, boolean multi) {
        if (multi) {
            this.scale.scl(scale);
        } else {
            this.scale.set(scale);
        }
        updateMatrix();
    }

    public void setRotation(Vector3 v1, Vector3 v2, boolean add) {
        if (!add) {
            // setFromCross gives the rotation that turns direction v1 onto v2.
            rotation.setFromCross(v1, v2);
        } else {
            final Quaternion tmpQ = new Quaternion();
            tmpQ.setFromCross(v1, v2);
            this.rotation.mul(tmpQ);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    /**
     * Hook that Referencer.updateAllRefObjs calls for each registered object; it does nothing
     * unless a subclass overrides it.
     */
    public void update(CameraProvider cameraProvider) {
        // Specific update function
    }

    /**
     * Same steps as the axis-and-angle form, with the turn given directly as a quaternion.
     */
    public void rotateAround(Quaternion tmpQ, Vector3 point, boolean rotate) {
        final Vector3 tmpV = new Vector3(this.position).sub(point);
        tmpV.mul(tmpQ);

        final Vector3 pos = point.cpy().add(tmpV);
        if (rotate) {
            this.rotation.mul(tmpQ);
            this.position.add(pos.sub(this.position));
        } else {
            this.rotation.set(tmpQ);
            this.position.set(pos);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    public void setRotation(Quaternion rotation, boolean add) {
        if (!add) {
            this.rotation.set(rotation);
        } else {
            this.rotation.mul(rotation);
        }
        updateMatrix();
        updateBounding(true, false);
    }
}
