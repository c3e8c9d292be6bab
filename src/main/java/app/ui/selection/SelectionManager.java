/*
 * Selects furniture from scene picks and scene events. A pick is resolved to its root Furniture2;
 * applySelection sets the highlight, and updateSelection updates the SelectionSet, drives the
 * input panel's drag and publishes a copy of the selected ids on snapshot; the two run as a pair,
 * highlight first. With AR active and crop inactive several items can be toggled in and out,
 * subject to an orientation filter; otherwise each selection replaces the last. scene, inputPanel
 * and sceneEditor must be set first.
 */
package app.ui.selection;

import engine.collections.InnerArray;
import app.subject.ValueSubject;
import app.animation.tween.CameraInputController;
import app.quadenix.room.layout.PickListener;
import app.quadenix.room.layout.ViewerEngine;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.ui.input.TouchController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D.Orientation;

import java.util.Map;

public class SelectionManager extends InteractionHandlers.Handler2 implements PickListener {
    public final SelectionSet selection;
    public final ValueSubject<LongArray> snapshot;
    public TouchController inputPanel;
    public ViewerEngine scene;
    public CameraInputController sceneEditor;
    public boolean disabled;
    /**
     * When set, the next selection first clears the current one
     */
    public boolean pendingReset;

    public SelectionManager() {
        super();
        this.selection = new SelectionSet();
        LongArray copy;
        // SelectionSet changes ids under its own monitor, so the copy is taken under the same
        // lock; the first snapshot holds only the -1 placeholder.
        synchronized (this.selection) {
            copy = new LongArray(this.selection.ids);
        }
        this.snapshot = new ValueSubject<LongArray>(copy);
        disabled = false;
    }

    @Override
    public boolean handle(Referencer.Ticket set) {
        Referencer.Ticket.TicketEntry obj = set.object();
        // A ticket with no entry passes null, which deselects everything unless crop is active.
        return selectObject(obj != null ? (ComposedObj) obj.getIntersectedObj().getParent() : null);
    }
    /**
     * @param obj picked object
     * @return false when disabled, otherwise whether obj is not null
     */
    public boolean selectObject(final BasicObj obj) {
        if (disabled) {
            return false;
        }
        // A pending reset clears highlight and set before this pick applies; a disabled manager
        // leaves the flag pending.
        if (pendingReset) {
            applySelection(null, false);
            updateSelection(null,false);
            pendingReset = false;
        }
        final Furniture2 item = findRoot(obj);
        if (item != null) {
            // In the filter below, outside AR an unselected item is always selected and a selected
            // one falls through to be deselected. In AR an item is added only when not yet
            // selected and its orientation fits: item or set is floor_and_wall, both match, or the
            // set is empty. A selected item is toggled off; a wall item against a floor set falls
            // through and removes nothing, as it is not in the set.
            final SelectionSet ss = this.selection;
            /* Filter to avoid selecting multiples items with a different orientation
             * Exception, on multi object, we can cancel selection on any object */
            if ((scene.arModeActive || ss.selected.contains(item)) ? !ss.selected.contains(item)
                && (
                item.orientation == Orientation.floor_and_wall || ss.orientation == item.orientation || ss.orientation == Orientation.floor_and_wall || ss.selected.size == 0
            ) : true) {
                applySelection(item,true);
                updateSelection(item,true);
                return obj != null;
            }
        }
        // While crop is active a rejected or empty pick changes nothing; otherwise the item is
        // deselected, or every room object when item is null, and an empty pick ends the drag.
        if (!scene.isCropActive()) {
            applySelection(item, false);
            updateSelection(item,false);
            if (item == null)
                inputPanel.endDrag();
        }
        return obj != null;
    }
    /**
     * @param obj any node item
     * @return root parent item or null
     */
    public final Furniture2 findRoot(final BasicObj obj) {
        try {
            return obj != null ? (Furniture2) obj.getRootParent() : null;
        } catch (final ClassCastException cce) {
            return null;
        }
    }

    @Override
    public void dispose() {
        // With a null object nothing is added, so this empties the set and emits a last snapshot
        // before the subject is disposed.
        updateSelection(null,true);
        if (this.snapshot != null) {
            this.snapshot.dispose();
        }
    }

    @Override
    public void onObjectHovered(BasicObj obj) {

    }

    @Override
    public void onObjectRemoved(BasicObj obj) {
        // Removal is matched by root, so removing any part of a selected item deselects the whole
        // item.
        if (obj != null && selection.contains(findRoot(obj))) {
            applySelection(findRoot(obj), false);
            updateSelection(findRoot(obj), false);

        }
    }

    @Override
    public void onPoiUpdated(ItemNode poiNode) {

    }

    @Override
    public void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> poiPointMap) {

    }

    @Override
    public void onChildChanged(Furniture2 furnitureNode, ItemNode selection, boolean deleted) {

    }

    public final void applySelection(Furniture2 furniture, boolean newSelection) {
        if (furniture == null) {
            // A null furniture deselects every room object in the scene context, not only the
            // selected ones.
            InnerArray.InnerArrayIterator objects = new InnerArray.InnerArrayIterator<>(this.scene.sceneContext.roomObjects);
            while (objects.hasNext()) ((Furniture2) objects.next()).deselect();
            return;
        }

        // Outside AR the highlight is kept to one item: a multiple selection loses every
        // highlight, and a new selection also evicts the single current member from the set first.
        if (!scene.arModeActive) {
            if (selection.selected.size > 1) {
                InnerArray.InnerArrayIterator<Furniture2> iterator = new InnerArray.InnerArrayIterator<>(selection.selected);
                while (iterator.hasNext()) {
                    iterator.next().deselect();
                }
            }

            if (newSelection) {
                if (selection.selected.size == 1) {
                    selection.selected.get(0).deselect();
                    selection.remove(selection.selected.get(0));
                }
            } else {
                furniture.deselect();
            }
        }

        if (newSelection) {
            furniture.select();
        } else {
            furniture.deselect();
        }
    }

    public final void saveSnapshot() {
        LongArray copy;
        synchronized (selection) {
            copy = new LongArray(this.selection.ids);
        }
        // The second copy becomes the subject's value, so subscribers get an array not shared with
        // the set.
        LongArray value = snapshot.value = new LongArray(copy);
        snapshot.hasValue = true;
        snapshot.emit(value);
    }

    /**
     * @param obj Object selected from click
     * @param add Condition to add
     */
    public void updateSelection(Furniture2 obj, boolean add) {
        // In AR with crop inactive membership toggles: null clears, add appends, and a removal
        // skips hidden or flagged items; otherwise the set is cleared and holds obj alone when add
        // is true.
        if (scene.arModeActive && !scene.isCropActive()) {
            if (obj == null) {
                selection.clear();
            } else if (add) {
                selection.add(obj);
                if (inputPanel.enabled && !inputPanel.suppressed) {
                    // A drag already under way is not restarted, but the state is resynced each
                    // time.
                    if (!inputPanel.dirty) {
                        inputPanel.beginDrag(Gdx.input.getX(), Gdx.input.getY(), 0);
                    }
                    inputPanel.syncState();
                }
            } else if (selection.selected.contains(obj) && !obj.hidden && !obj.flagged) {
                selection.remove(obj);
                // Removing the last item ends the drag; other removals resync it.
                if (inputPanel.enabled && !inputPanel.suppressed && inputPanel.dirty) {
                    if (!selection.hasSelection()) {
                        inputPanel.endDrag();
                    } else {
                        inputPanel.syncState();
                    }
                }
            }
        } else {
            selection.clear();
            if (add) {
                selection.add(obj);
            }

            if (inputPanel.enabled && !inputPanel.suppressed) {
                if (selection.hasSelection()) {
                    if (!scene.isCropActive()) {
                        inputPanel.beginDrag(Gdx.input.getX(), Gdx.input.getY(), 0);
                        inputPanel.syncState();
                    }
                } else if (sceneEditor.orbitManipulator == null || !sceneEditor.orbitManipulator.leftDragging && !sceneEditor.orbitManipulator.hasMoved()) {
                    inputPanel.endDrag();
                }
            }
        }

        // A snapshot is emitted on every call, even when nothing changed.
        saveSnapshot();
    }

    public void setActive(boolean active) {
        this.active = active;
        // A single selected item that is flagged or hidden in the tree keeps input suppressed even
        // when active is true.
        if (selection.selected.size == 1 && (
            selection.selected.get(0).flagged || selection.selected.get(0).isHiddenInTree()
        )) {
            inputPanel.suppressed = true;
        } else {
            inputPanel.suppressed = !active;
        }
    }



    /**
     * Puts a furniture that stands on the floor back onto it, the bottom of its world box at height
     * 0, once a layout has moved it; rooms, wall and ceiling furniture keep their height.
     */
    public void applyFloor(final Furniture2 furniture) {
        if (furniture.isARoom()
                || (furniture.orientation != Orientation.floor && furniture.orientation != Orientation.floor_and_wall)) {
            return;
        }
        final collision.obb.OrientedBoundingBox box = furniture.getWorldBoundingBox();
        if (box.isValid()) {
            // The negated minimum y of the world box is passed, so min.y 0.3 gives -0.3; an
            // invalid box leaves the furniture where it is.
            furniture.setPosition(0, -box.getBoundingBox().min.y, 0, true);
        }
    }
}
