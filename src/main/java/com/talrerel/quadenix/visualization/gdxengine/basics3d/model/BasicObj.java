/*
 * Defines the shared node of a 3d object tree. Each object fixes its parent and root at
 * construction, and it can list its parent chain as objects or as names. Material, crop, selection
 * and removal work is left to subclasses. updateMatrix builds the object's matrix from the
 * parent's matrix and the object's own reflection, position, rotation and scale, so a parent's
 * matrix must be current before a child's is rebuilt.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import engine.collections.InnerArray;
import app.render.attribute.AssetDescriptor2;
import app.render.shader.wrapper.RenderContext2.IntersectionMode;
import app.editor.actions.AttributeSet2;
import app.ui.picking.ObjVisitor;
import app.flooring.poi.BasePoint;

import java.util.ArrayList;

/**
 * Base class with the common capabilities of 3d objects. A BasicObj keeps a reference to its
 * parent and to the root of its hierarchy; an object without a parent is its own root.
 */
public abstract class BasicObj extends PhysicBody {
    /**
     * Both are final, so an object cannot move to another parent after construction; root is the
     * parent's root, or this object when parent is null.
     */
    public final BasicObj parent, root;
    public boolean isVisible = true;
    public Vector3 splitting_dir = new Vector3(0, 0, 0);

    public BasicObj(final BasicObj parent) {
        super();
        this.parent = parent;

        // The parent's root is already fixed, so the chain resolves in one step: for A without a
        // parent, B under A and C under B, C takes B.root, which is A.
        this.root = (this.parent == null) ? this : this.parent.getRootParent();
    }

    public abstract void actionAttributes(AttributeSet2 attrs, String val);

    public void accept(ObjVisitor visitor) {
        visitor.visitBasic(this);
    }

    public abstract void addCropMask(boolean addFakeMask);

    public abstract boolean applyShade(AssetDescriptor2 material, InnerArray<String> excluded);

    public abstract boolean applyShade(AssetDescriptor2 material);

    public abstract void backupMaterials();

    /**
     * @return If this Basic is a point
     */
    public BasePoint asBasePoint() {
        // Only point objects return non-null here; ComposedObj uses a non-null result to leave
        // points out of its bounding boxes and hulls.
        return null;
    }

    @Override
    public void centerInstanceToPos(Model3D.Orientation o) {
    }

    public abstract void clearAll();

    @Override
    public void computePosToCn(Model3D.Orientation o) {
    }

    /** Deselect the object. */
    public abstract void deselect();

    /** Purge effects meant for Cropped objects. */
    public abstract void disableCropEffect();

    /** Apply effects meant for Cropped objects. */
    public abstract void enableCropEffect();

    public float getSurface() {
        // Base objects report no surface; ComposedObj sums the values of its children.
        return 0;
    }

    public BasicObj getParent() {
        return parent;
    }

    public void getParentPathReferences(ArrayList<BasicObj> res) {
        // Collects this object first, then each ancestor in turn, so the root ends up last in res;
        // getParentPathStrings keeps the same order with names.
        res.add(this);

        if (getParent() != null) {
            getParent().getParentPathReferences(res);
        }
    }

    public void getParentPathStrings(ArrayList<String> res) {
        res.add(getName());

        if (getParent() != null) {
            getParent().getParentPathStrings(res);
        }
    }

    /**
     * @return the root Basic of this one. If there is no parent, this is the root.
     */
    public BasicObj getRootParent() {
        return root;
    }

    public Vector3 getSplittingDir() {
        return this.splitting_dir;
    }

    @Override
    public boolean getVisibility() {
        return this.isVisible;
    }

    @Override
    public void hide() {
        this.isVisible = false;
    }

    public abstract boolean isCropped();

    public abstract boolean isSelected();

    @Override
    public boolean isARoom() {
        // An object counts as a room when PhysicBody says so for it or for its root; a root that
        // is not a room ends the lookup with false.
        if (super.isARoom()) {
            return true;
        }
        if (this.root == this) {
            return false;
        }
        return this.root.isARoom();
    }

    public abstract void setPrecision(IntersectionMode precision);

    public abstract void select(String... selectionReason);

    public void setSplittingDir(final Vector3 splitting_dir) {
        this.splitting_dir = splitting_dir;
    }

    @Override
    public void show() {
        this.isVisible = true;
    }

    public void switchVisiblity() {
        if (this.isVisible) {
            this.hide();
        } else {
            this.show();
        }
    }

    @Override
    public void updateMatrix() {
        final Vector3 scale = this.getScale();
        // Starts from the parent's current matrix, or from the identity for a root, then applies
        // reflection, translation, rotation and scale in that order; changing the order changes
        // the resulting transform.
        if (this.parent != null) {
            final Matrix4 parentMatrix = this.parent.getMatrix();
            this.mat.set(parentMatrix);
        } else {
            this.mat.idt();
        }

        this.mat.mul(this.getReflection());

        this.mat.translate(this.getPosition());
        this.mat.rotate(this.getRotation());
        this.mat.scale(scale.x, scale.y, scale.z);
    }

    public abstract boolean restoreDefaultMaterials();

    @Override
    public abstract void remove();

}
