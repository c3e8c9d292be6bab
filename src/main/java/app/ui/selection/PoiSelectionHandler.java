/*
 * Ties scene picks and scene events to a MeasureOverlay. While the overlay is visible, a pick on
 * its target, or on an ItemNode found under the target by furniture id, shows the overlay, records
 * the picked object, refreshes its values and moves the selection highlight to it. POI updates and
 * non-deleted child changes under the target's root set the target on the overlay again, removing
 * the target hides it, and hover and load events are ignored.
 */
package app.ui.selection;

import engine.collections.InnerArray;
import app.quadenix.room.layout.PickListener;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.scene.measure.MeasureOverlay;
import app.scene.tool.ObjectTool;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import java.util.Map;

public class PoiSelectionHandler extends InteractionHandlers.Handler2 implements PickListener {
    public final MeasureOverlay controller;
    /** The tool the overlay's target is moved with, set by the engine. */
    public ObjectTool hostPanel;

    public PoiSelectionHandler(MeasureOverlay controller) {
        super();
        this.controller = controller;
    }

    @Override
    public boolean handle(Referencer.Ticket ticket) {
        boolean isPoi = false;
        if (!ticket.isEmpty()) {
            // The hit object's parent must be a ComposedObj or the cast throws.
            ComposedObj picked = (ComposedObj) ticket.object().getIntersectedObj().getParent();
            if (picked instanceof Furniture2 && controller.getVisibility()) {
                if (null != controller.target) {
                    // && binds before ||, so this matches an ItemNode found under the target, or
                    // the target itself.
                    if (picked instanceof ItemNode && controller.target.findByFurnitureId(((ItemNode) picked).furnitureId) != null ||
                        picked == controller.target) {
                        controller.show();
                        controller.pickedObject = picked;
                        controller.refreshValues();
                        isPoi = true;
                    }

                }
                // isPoi is only set when target is non-null, so the target can be deselected here;
                // a picked child takes the highlight from the target.
                if (isPoi) {
                    if (picked != controller.target) {
                        controller.target.deselect();
                    }
                    ((Furniture2) picked).select();
                    return true;
                }
            }
        }
        // An empty ticket, a hidden overlay or a pick outside the target reports unhandled.
        return false;
    }

    @Override
    public void onObjectHovered(BasicObj obj) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void onPoiUpdated(ItemNode poiNode) {
        Furniture2 poiparentFurniture = poiNode.getRootParent();
        if (poiparentFurniture == controller.target) {
            controller.setObject(controller.target);
        }
    }

    @Override
    public void onObjectRemoved(BasicObj obj) {
        if (obj == controller.target) {
            controller.hide();
        }
    }

    @Override
    public void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> poiPointMap) {

    }

    @Override
    public void onChildChanged(Furniture2 furnitureNode, ItemNode selection, boolean deleted) {
        Furniture2 activeFurniture = controller.target;

        // Deleted children never refresh the overlay; a change counts when the changed node's root
        // is the target.
        if (!deleted && activeFurniture != null && furnitureNode.getRootParent() == activeFurniture) {
            controller.setObject(controller.target);
        }
    }

}
