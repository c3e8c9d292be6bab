/*
 * Implements a tree node that hands most of its behaviour to its child objects. Attributes, crop
 * masks, materials, selection, precision, visibility and ray tests are passed to every child or
 * only to the Shadable ones. Local and world bounding boxes are cached and rebuilt lazily from the
 * children. addChild, removeChild and updateMatrix mark the boxes dirty in this object and in
 * every ComposedObj ancestor, and the next bounds query recomputes both boxes. A room whose box is
 * too low is raised and stretched by enlargeRoomBox, and an EffectsSimpleObj helper reports the
 * owner's bounds.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import engine.collections.InnerArray;
import app.render.scene.RenderSettings;
import app.render.attribute.AssetDescriptor2;
import app.render.shader.wrapper.RenderContext2.IntersectionMode;
import app.render.shader.wrapper.RenderContext2.RayConfig;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import app.editor.actions.AttributeSet2;
import app.ui.picking.GeometryUtils;
import app.ui.picking.ObjVisitor;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.flooring.poi.LineBoxObj;

import java.util.Map;

/**
 * The abstract class for all objects that are composed with smaller model objects.
 */
public abstract class ComposedObj extends BasicObj {
    /**
     * Height that enlargeRoomBox stretches a room box to reach, in the box's own coordinates.
     */
    public static final int DEFAULT_CEILING_HEIGHT = 3000;
    /**
     * A room whose box is lower than this on y is enlarged by enlargeRoomBox.
     */
    public static final int TRESHOLD_ISFLOOR = 500;
    public static final int ONE_TURN = 360;

    /**
     * Scale a bounding box for a room
     *
     * @param obb The bounding box to be scaled
     */
    public static void enlargeRoomBox(final OrientedBoundingBox obb) {
        // if the bb is in the ground
        Vector3 enlargeVec = Vector3.X;

        // The tested value equals cornerMinMinMin.y + dimensions.y / 2. When it is negative, the
        // box is lifted by its height plus that amount: a minimum y of -400 and a height of 200
        // give -300, so the box moves up by 500. Otherwise it moves up by its height alone.
        if (obb.cornerMinMinMin.y - obb.dimensions.y / 2 + obb.dimensions.y < 0) {
            enlargeVec = new Vector3(0, obb.dimensions.y + Math.abs(obb.cornerMinMinMin.y - obb.dimensions.y / 2 + obb.dimensions.y), 0);
        } else {
            enlargeVec = new Vector3(0, obb.dimensions.y, 0);
        }

        obb.moveBy(enlargeVec);

        // resize his height
        enlargeVec = new Vector3(0, DEFAULT_CEILING_HEIGHT, 0);
        // Includes the point (0, DEFAULT_CEILING_HEIGHT, 0), so the box grows to reach that
        // height.
        obb.include(enlargeVec);
    }

    /**
     * Created last in the constructor and skipped by the bounds, hull and pick loops below
     * whenever it appears among the children.
     */
    public final EffectsSimpleObj effectsSimpleObj;
    /**
     * crop holds the flag last passed to addCropMask, isCropped follows enableCropEffect and
     * disableCropEffect, and selection is the state that isSelected reports.
     */
    public boolean crop, isCropped, selection;
    /**
     * Used by BOX_MODE selection and by updateSelectionBox; it is null when no highlight box
     * exists.
     */
    public LineBoxObj selectionBox;
    /**
     * Bounding box of the children in the local frame. The world bounding box is this box
     * transformed by the matrix of the object.
     */
    public final OrientedBoundingBox boundingBox = new OrientedBoundingBox();
    public final OrientedBoundingBox worldBoundingBox = new OrientedBoundingBox();
    public final Array<BasicObj> children;
    /**
     * Starts true, so the first bounds query computes both boxes.
     */
    public boolean isBoundingBoxDirty = true;

    public ComposedObj(final BasicObj parent) {
        super(parent);
        this.crop = false;
        this.isCropped = false;
        children = new Array<>();

        // A new object takes its parent's crop state; the loops inside the crop methods reach no
        // children yet because children is still empty.
        if (parent != null) {
            if (parent.isCropped()) {
                enableCropEffect();
            } else {
                disableCropEffect();
            }
        }
        // Registering with a ComposedObj parent also marks the parent's bounds dirty through
        // addChild.
        if (parent instanceof ComposedObj) {
            ((ComposedObj) parent).addChild(this);
        }

        effectsSimpleObj = new EffectsSimpleObj(this);
    }

    /**
     * Every ComposedObj ancestor folds this box into its own box, so each one must be recomputed
     * as well.
     */
    private void setBoundingBoxDirty() {
        isBoundingBoxDirty = true;
        if (getParent() instanceof ComposedObj) {
            ((ComposedObj) getParent()).setBoundingBoxDirty();
        }
    }

    @Override
    public void accept(ObjVisitor visitor) {
        // Visits this object before its children, so the traversal is depth-first pre-order.
        visitor.visitComposed(this);
        for (final BasicObj child : children) {
            child.accept(visitor);
        }
    }

    @Override
    public void actionAttributes(final AttributeSet2 attrs, final String val) {
        for (final BasicObj complexObjChild : children) {
            complexObjChild.actionAttributes(attrs, val);
        }
    }

    public void addChild(final BasicObj child) {
        children.add(child);
        setBoundingBoxDirty();
    }

    @Override
    public void addCropMask(final boolean addFakeMask) {
        this.crop = addFakeMask;
        for (final BasicObj complexObjChild : children) {
            complexObjChild.addCropMask(addFakeMask);
        }
    }

    @Override
    public boolean applyShade(final AssetDescriptor2 material) {
        // &= does not short-circuit, so every Shadable child is shaded even after a failure; with
        // no Shadable child the result is true. The overload below and restoreDefaultMaterials
        // follow the same rule.
        boolean succeeds = true;
        for (final BasicObj complexObjChild : children) {
            if (complexObjChild instanceof Shadable) {
                succeeds &= complexObjChild.applyShade(material);
            }
        }

        return succeeds;
    }

    @Override
    public boolean applyShade(final AssetDescriptor2 material, final InnerArray<String> excluded) {
        boolean succeeds = true;
        for (final BasicObj complexObjChild : children) {
            if (complexObjChild instanceof Shadable) {
                succeeds &= complexObjChild.applyShade(material, excluded);
            }
        }

        return succeeds;
    }

    @Override
    public void backupMaterials() {
        for (final BasicObj complexObjChild : children) {
            if (complexObjChild instanceof Shadable) {
                complexObjChild.backupMaterials();
            }
        }
    }

    @Override
    public void clearAll() {
        for (final BasicObj complexObjChild : children) {
            complexObjChild.clearAll();
        }
        // Only the cached boxes are reset; isBoundingBoxDirty keeps its value.
        boundingBox.reset();
        worldBoundingBox.reset();
    }

    @Override
    public void deselect() {
        selection = false;
        // In BOX_MODE the selection is shown by a LineBoxObj child of this object, so deselecting
        // detaches it; in other modes the state is passed to each child.
        if (RenderSettings.renderMode == RenderSettings.RenderMode.BOX_MODE) {
            if (selectionBox != null) {
                removeChild(selectionBox);
                selectionBox.remove();
                selectionBox = null;
            }
        } else {
            for (final BasicObj complexObjChild : children) {
                complexObjChild.deselect();
            }
        }
    }

    @Override
    public final void disableCropEffect() {
        this.isCropped = false;
        for (final BasicObj complexObjChild : children) {
            complexObjChild.disableCropEffect();
        }
    }

    @Override
    public final void enableCropEffect() {
        this.isCropped = true;
        for (final BasicObj complexObjChild : children) {
            complexObjChild.enableCropEffect();
        }
    }

    @Override
    public boolean get2DPick(final Vector2 res) {
        for (final BasicObj complexObjChild : children) {
            // Returns at the first child that reports a pick, so the order of the children decides
            // which one wins.
            if (complexObjChild == effectsSimpleObj) {
                continue;
            }
            final boolean newHover = complexObjChild.get2DPick(res);
            if (newHover) {
                return newHover;
            }
        }

        return false;
    }

    /**
     * Gets the childs.
     *
     * @return the childs
     */
    public Array<BasicObj> getChildren() {
        return children;
    }

    /**
     * Gets local space bounding box.
     *
     * @return The enclosing bounding box in the local space.
     */
    @Override
    public OrientedBoundingBox getObjectBoundingBox() {
        // If the bounding box is outdated, it is recomputed from scratch.
        if (isBoundingBoxDirty) {
            // The local box and the world box are rebuilt in one pass, so this flag serves both
            // getters.
            updateBoundingBoxes();
            isBoundingBoxDirty = false;
        }

        return boundingBox;
    }

    @Override
    public Hull getObjectHull() {
        final Hull hull = new Hull();

        for (final BasicObj child : children) {
            if (child == effectsSimpleObj) {
                continue;
            }
            // Point objects are left out. Each other child's hull is moved to the child's position
            // and rotated about it when GeometryUtils.isValidQuaternion accepts the rotation, and
            // it is merged only if it is valid.
            if (child.asBasePoint() == null) {
                final Hull childHull = child.getObjectHull();
                childHull.translate(child.getPosition());
                childHull.setPivot(child.getPosition());
                if (GeometryUtils.isValidQuaternion(child.getRotation())) {
                    childHull.rotate(child.getRotation().cpy());
                }
                if (childHull.isValid()) {
                    hull.merge(childHull);
                }
            }
        }

        return hull;
    }

    @Override
    public float getSurface() {
        float surface = 0;

        for (final BasicObj child : children) {
            surface += child.getSurface();
        }

        return surface;
    }

    /**
     * Gets the world space bounding box. The world bounding box is a cached variable to reduce
     * computation heavy transformation matrix multiplication per child. This only updates lazily
     * once the bounding boxes of the ComposedObj have been dirtied.
     *
     * @return The simulation world bounding box, which encloses the ComposedObj and its children
     */
    @Override
    public OrientedBoundingBox getWorldBoundingBox() {
        if (isBoundingBoxDirty) {
            updateBoundingBoxes();
            isBoundingBoxDirty = false;
        }

        return worldBoundingBox;
    }

    /**
     * @param bodies the children to leave out
     * @return a bounding box folowing the childrens, without the elements in param
     */
    public OrientedBoundingBox getWorldBoundingBoxWithout(final BasicObj... bodies) {
        // Builds a fresh box on each call and leaves the cache untouched; points and any object in
        // bodies are skipped, and ItemNode children apply the same exclusion to their own
        // children.
        final OrientedBoundingBox bb = new OrientedBoundingBox();

        for (final BasicObj child : children) {
            if (child == effectsSimpleObj) {
                continue;
            }
            if ((child.asBasePoint() != null) || (GeometryUtils.containsIdentity(bodies, child))) {
                continue;
            }

            final OrientedBoundingBox obb = (child instanceof ItemNode)
                    ? ((ItemNode) child).getWorldBoundingBoxWithout(bodies)
                    : child.getWorldBoundingBox();

            // A null or invalid child box adds nothing.
            if ((obb == null) || (!obb.isValid())) {
                continue;
            }

            bb.include(obb);
        }

        // The same room rule as updateBoundingBoxes, applied to this uncached box.
        if ((isARoom()) && (bb.dimensions.y < TRESHOLD_ISFLOOR)) {
            enlargeRoomBox(bb);
        }

        return bb;
    }

    @Override
    public Hull getWorldHull() {
        final Hull hull = new Hull();

        for (final BasicObj child : children) {
            if (child == effectsSimpleObj) {
                continue;
            }
            if (child.asBasePoint() == null) {
                final Hull rotatableBoundingVolump = child.getWorldHull();
                if ((rotatableBoundingVolump != null) && (rotatableBoundingVolump.isValid())) {
                    hull.merge(rotatableBoundingVolump);
                }
            }
        }

        return hull;
    }

    @Override
    public void hide() {
        super.hide();
        for (final BasicObj child : children) {
            child.hide();
        }
    }

    /** Hide the selection */
    public void hideSelection() {
        if ((this.selectionBox != null) && this.selectionBox.getVisibility()) {
            this.selectionBox.hide();
        }
    }

    @Override
    public RayConfig intersect(final Ray ray) {
        for (final BasicObj complexObjChild : this.children) {
            if (complexObjChild instanceof Shadable) {
                final RayConfig t = complexObjChild.intersect(ray);
                // Returns the first enabled hit in child order, not the nearest one; the precision
                // overload below picks the nearest.
                if (t.isEnabled()) {
                    return t;
                }
            }
        }

        return RayConfig.DEFAULT;
    }

    @Override
    public RayConfig intersect(final Ray ray, final IntersectionMode precision) {
        RayConfig min = null;

        for (final BasicObj complexObjChild : this.children) {
            if (complexObjChild instanceof Shadable) {
                final RayConfig t = complexObjChild.intersect(ray, precision);
                // Keeps the enabled result with the smallest cutoff: for cutoffs 5 and 2 from two
                // children, the result with 2 is returned.
                if (t.isEnabled() && ((min == null) || (t.cutoff < min.cutoff))) {
                    min = t;
                }
            }
        }

        return (min != null) && min.isEnabled() ? min : RayConfig.DEFAULT;
    }

    /** @return the crop */
    public boolean isCrop() {
        return this.crop;
    }

    @Override
    public boolean isCropped() {
        return this.isCropped;
    }

    @Override
    public boolean isSelected() {
        return this.selection;
    }

    /** Apply the selection state */
    public void refreshSelection() {
        if (isSelected()) {
            // Reapplies the stored state; in BOX_MODE select builds a box only when none exists.
            select();
        } else {
            deselect();
        }
    }

    @Override
    public void remove() {
        BasicObj child;

        // removeChild takes the child out of children before calling its remove, so index 0 moves
        // on with each pass; a null entry ends the loop, and the clear below drops whatever is
        // left.
        while (this.children.size > 0) {
            child = this.children.get(0);

            if (child == null) {
                break;
            } else {
                removeChild(child);
            }
        }

        clearAll();
        this.children.clear();
        unRefBody();
    }

    public void removeChild(final BasicObj child) {
        // The true argument compares by identity, so an equal but distinct object stays in the
        // list.
        children.removeValue(child, true);
        child.remove();
        setBoundingBoxDirty();
    }

    /**
     * Removes the child at the given index.
     *
     * @param child index of the child to remove
     */
    public void removeChild(final int child) {
        final BasicObj child2 = children.get(child);
        children.removeIndex(child);
        child2.remove();
        setBoundingBoxDirty();
    }

    @Override
    public boolean restoreDefaultMaterials() {
        boolean succeeds = true;
        for (final BasicObj complexObjChild : children) {
            if (complexObjChild instanceof Shadable) {
                succeeds &= complexObjChild.restoreDefaultMaterials();
            }
        }

        return succeeds;
    }

    @Override
    public void select(final String... selectionReason) {
        selection = true;
        if (RenderSettings.renderMode == RenderSettings.RenderMode.BOX_MODE) {
            if (selectionBox == null) {
                // The highlight box is sized from the local bounds at this moment, and adding it
                // marks the bounds dirty; it is not resized until updateSelectionBox replaces it.
                selectionBox = new LineBoxObj(this, getObjectBoundingBox(), RenderSettings.highlightColor);
                this.addChild(selectionBox);
            }
        } else {
            for (final BasicObj complexObjChild : this.children) {
                complexObjChild.select(selectionReason);
            }
        }
    }

    @Override
    public void setPrecision(final IntersectionMode precision) {
        for (final BasicObj complexObjChild : this.children) {
            complexObjChild.setPrecision(precision);
        }
    }

    @Override
    public void show() {
        super.show();
        for (final BasicObj child : children) {
            child.show();
        }
    }

    /** Show the selection */
    public void showSelection() {
        if ((this.selectionBox != null) && !this.selectionBox.getVisibility()) {
            this.selectionBox.show();
        }
    }

    /**
     * Updates the bounding box by folding over all the children bounding boxes.
     */
    public void updateBoundingBoxes() {
        final Matrix4 childLocalTransform = new Matrix4();

        // Only the local box is reset here; the world box is overwritten from it at the end.
        this.boundingBox.reset();

        for (final BasicObj child : children) {
            if (child == effectsSimpleObj) {
                continue;
            }
            if (child.asBasePoint() != null) {
                continue;
            }

            // The bounding box per child is retrieved in its coordinate
            // frame
            final OrientedBoundingBox bb = child.getObjectBoundingBox().copy();

            // The child box is brought into the local coordinate frame of the
            // ComposedObj, so the global ComposedObj transformation matrix is
            // not multiplied here. The corners of each child box are then
            // included in the local box.
            childLocalTransform.set(child.getReflection());
            // Uses the same reflection, translation, rotation and scale steps as
            // BasicObj.updateMatrix but leaves out the parent matrix, which places the child box
            // in this object's frame.
            childLocalTransform.translate(child.getPosition());
            childLocalTransform.rotate(child.getRotation());
            childLocalTransform.scale(child.getScale().x, child.getScale().y, child.getScale().z);
            bb.transformBy(childLocalTransform);

            // A valid child box adds its corners. An empty child box is also folded in while the
            // local box is still empty, so an empty box can still seed it.
            if (bb.isValid() || (this.boundingBox.isEmpty() && bb.isEmpty())) {
                for (final Vector3 v : bb.getCorners()) {
                    this.boundingBox.include(v);
                }
            }
        }

        // scale room to account for missing floor
        if (isARoom() && (this.boundingBox.dimensions.y < ComposedObj.TRESHOLD_ISFLOOR)) {
            // The room rule is applied to the local box before it is copied into the world box.
            enlargeRoomBox(this.boundingBox);
        }

        // Update world bounding box
        this.worldBoundingBox.setFrom(this.boundingBox);
        // Uses this object's current mat; because updateMatrix marks the boxes dirty, the next
        // query picks up the new matrix.
        this.worldBoundingBox.transformBy(mat);

        // Update world bounding box Pivot
        final Vector3 pos = getPosition();
        // The pivot is set to the object's position, not taken from the transformed box.
        this.worldBoundingBox.pivot.set(pos);
    }

    @Override
    public void updateMatrix() {
        super.updateMatrix();
        // Children are updated after super, so each one reads this object's new matrix as its
        // parent matrix; null entries are skipped.
        for (int i = 0; i < children.size; i++) {
            final BasicObj pointObj = children.get(i);
            if (pointObj != null) {
                pointObj.updateMatrix();
            }
        }

        setBoundingBoxDirty();
    }

    /** Update the selection */
    public void updateSelectionBox() {
        // Acts only when the object is selected: it replaces any existing box with one sized to
        // the current local bounds, and the new box stays hidden until showSelection.
        if (isSelected()) {
            if (selectionBox != null) {
                removeChild(selectionBox);
                selectionBox.remove();
                selectionBox = null;
            }
            selectionBox = new LineBoxObj(this, this.getObjectBoundingBox(), RenderSettings.highlightColor);
            addChild(selectionBox);
            selectionBox.hide();
        }
    }

    @Override
    public OrientedBoundingBox getWorldBoundingBox(final Matrix4 mat, final Vector3 pos) {
        // Computes a box on demand for the given matrix and position, without caching. The box
        // starts from a zero vector centred on pos and transformed by mat, and each non-point
        // child is queried with the same mat and pos.
        final OrientedBoundingBox bb = new OrientedBoundingBox(new Vector3());
        bb.setCenter(pos);
        bb.transformBy(mat);

        if (children.size != 0) {
            for (final BasicObj child : children) {
                if (child == effectsSimpleObj) {
                    continue;
                }
                if (child.asBasePoint() != null) {
                    continue;
                }

                final OrientedBoundingBox obb = child.getWorldBoundingBox(mat, pos);

                // While both boxes are empty, the box is re-centred on the child's minimum corner
                // instead of growing.
                if (obb.isEmpty() && bb.isEmpty()) {
                    bb.setCenter(obb.cornerMinMinMin);
                } else if (obb.isValid()) {
                    bb.include(obb);
                }
            }
        }
        // A box that is still empty after all children is reset before the room rule and the pivot
        // are applied.
        if (bb.isEmpty()) {
            bb.reset();
        }

        if (isARoom() && (bb.dimensions.y < TRESHOLD_ISFLOOR)) {
            enlargeRoomBox(bb);
        }

        final Vector3 pos2 = getPosition();
        bb.pivot.set(pos2);

        return bb;
    }

    @Override
    public OrientedBoundingBox getExternalModelBB() {
        return null;
    }

    @Override
    public Map<Furniture2, OrientedBoundingBox> getInnerOBBs() {
        return null;
    }

    public static class EffectsSimpleObj extends SimpleObj {
        /**
         * The owner whose bounds and hulls this object reports.
         */
        public final ComposedObj composedObj;

        public EffectsSimpleObj(final ComposedObj composedObj) {
            super(composedObj);
            // It cannot be selected, and accept ignores visitors, so it takes no part in selection
            // or visitor passes.
            this.setSelectable(false);
            this.composedObj = composedObj;
        }

        @Override
        public void accept(ObjVisitor visitor) {
        }

        @Override
        public OrientedBoundingBox getObjectBoundingBox() {
            // Returns the owner's cached box itself. The owner's loops skip this object, which
            // keeps these calls from recursing back here.
            return composedObj.getObjectBoundingBox();
        }

        @Override
        public OrientedBoundingBox getWorldBoundingBox(final Matrix4 mat, final Vector3 pos) {
            return composedObj.getWorldBoundingBox(mat, pos);
        }

        @Override
        public Hull getObjectHull() {
            return composedObj.getObjectHull();
        }

        @Override
        public Hull getWorldHull() {
            return composedObj.getWorldHull();
        }
    }
}
