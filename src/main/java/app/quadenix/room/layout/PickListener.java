/*
 * Callbacks a scene sends about picked objects: hovering, removal, an updated POI node, a loaded
 * map of furniture to their POI nodes, and a changed or deleted child of a furniture node.
 */
package app.quadenix.room.layout;

import engine.collections.InnerArray;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import java.util.Map;

public interface PickListener {

    void onObjectHovered(BasicObj obj);

    void onObjectRemoved(BasicObj obj);

    void onPoiUpdated(ItemNode poiNode);

    void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> poiPointMap);

    void onChildChanged(Furniture2 furnitureNode, ItemNode selection, boolean deleted);
}
