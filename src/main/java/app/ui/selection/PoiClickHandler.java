/*
 * Turns a scene-pick ticket into point-of-interest actions. A picked BasePoint is handled at once;
 * otherwise the parent furniture of the hit object and its root item decide, through
 * modeController, between selecting it and showing dimensions, handling its POI, or focusing the
 * node. addDrop projects a point's world position to screen coordinates and publishes a Drop for a
 * room link or an Addition for a configuration point on the matching subject. viewerState and
 * modeController must be set before handle or addDrop run.
 */
package app.ui.selection;

import app.geom.vector3.Vector32;
import app.subject.Subject;
import app.engine.scene.view.gdx.debug.FurnitureAdapter;
import app.input.ClickSettings;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.poi.controller.PoiController;
import render.pbr.shaders.CursorUtils;
import app.flooring.poi.BasePoint;
import app.flooring.poi.ConfigPoint;
import app.flooring.poi.Furniture2;
import app.flooring.poi.InfoPointObj;
import app.flooring.poi.ItemNode;
import app.scene.model.ModelParameters;
import app.toolbar.ButtonIcons.ToolbarMode;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import java.io.Serializable;
import java.util.List;

public class PoiClickHandler extends InteractionHandlers.Handler2 {
    public final Subject<Drop> drops;
    public final Subject<Addition> additions;
    public CameraProvider viewerState;
    public PoiController modeController;

    public PoiClickHandler() {
        this.drops = new Subject<Drop>();
        this.additions = new Subject<Addition>();
    }

    @Override
    public boolean handle(Referencer.Ticket set) {
        // Picked points are handled first
        for (BasicObj it : set.intersectedSimpleObj()) {
            // Only the first BasePoint in the intersection list counts; its handling result is
            // returned and the rest of the ticket is not examined.
            if (it instanceof BasePoint) {
                final BasePoint b = (BasePoint) it;
                // Points already in the POI_FOCUS state emit no drop but are still passed to
                // handlePoiClick.
                if (b.poiType != PoiController.PoiState.POI_FOCUS) {
                    addDrop(b);
                }
                return modeController.handlePoiClick(b);
            }
        }
        ItemNode poiNode;
        if (!set.isEmpty()) {
            final Referencer.Ticket.TicketEntry obj = set.object();
            // The hit object's parent must be a Furniture2 or the cast throws; item is the root of
            // its tree and supplies the model options.
            final Furniture2 parent = (Furniture2) obj.getIntersectedObj().getParent();
            final Furniture2 item = parent.getRootParent();
            final ModelParameters opts = item.options;
            // The assignment inside the condition only runs when parent is an ItemNode; a root
            // ItemNode or a non-ItemNode parent instead takes its movable ancestor's anchor parent
            // when the root is not POI-only and shows labels, else null.
            if (!(parent instanceof ItemNode) || (poiNode = (ItemNode) parent).root) {
                if (!modeController.isPoiOnly(item) && opts.showLabels) {
                    final Furniture2 furniture = parent.asMovable();
                    poiNode = furniture.getAnchorParent() != null ? furniture.getAnchorParent() : null;
                } else {
                    poiNode = null;
                }
            }
            // With bit 0x40 of FurnitureAdapter.debugFlags set, nothing further happens and false
            // is returned.
            if ((FurnitureAdapter.debugFlags & 0x40) != 0x40) {
                // A visible root with no node selected is only handled while a node is expanded;
                // otherwise control falls through to return false.
                if (!item.isHiddenInTree() && !modeController.hasNodeSelected()) {
                    if (modeController.isNodeExpanded()) {
                        if (!modeController.selectionContext.scene.locked) {
                            if (!parent.isSelected()) {
                                // Selection goes to the hit parent, not the root, and is skipped
                                // when the scene is locked or the parent is already selected;
                                // dimensions are shown either way.
                                modeController.selectionContext.floorManager.updateSelection(parent, true);
                            }
                        }
                        modeController.showDimensions(parent.furnitureId, true, false);
                        return true;
                    }
                } else {
                    // Reached when the root is hidden in the tree or a node is already selected;
                    // roots with no visible POI that are not interactive clear the POI click with
                    // null and report unhandled.
                    if (!(item.hasVisiblePoi() || modeController.isInteractive(item))) {
                        modeController.handlePoiClick(null);
                        return false;
                    }
                    // For items that are not POI-only, a node whose parent has no ConfigPoint for
                    // it is dropped, so focusNode gets null.
                    if (!modeController.isPoiOnly(item) && poiNode != null &&
                        poiNode.getParent().findPoiFor(poiNode) == null
                    ) {
                        poiNode = null;
                    }
                    // A missing or disabled point on a POI-only item skips the else branch and
                    // goes on to focusing.
                    if (modeController.isPoiOnly(item) && poiNode != null) {
                        final ConfigPoint poiDrop = poiNode.getParent().findPoiFor(poiNode);
                        if (poiDrop != null && poiDrop.enabled) {
                            addDrop(poiDrop);
                            modeController.handlePoiClick(poiDrop);
                            return true;
                        }
                    } else if (modeController.poiState == PoiController.PoiState.POI_FOCUS && modeController.isInteractive(item) && !modeController.selectedPoi.asConfigPoint().isAnchored()) {
                        modeController.handlePoiClick(modeController.selectedPoi);
                    }
                    // Nothing selected and the root hidden in the tree: the controller is marked
                    // busy before focusing.
                    boolean tooBusy = !modeController.hasNodeSelected() && item.isHiddenInTree();
                    if (tooBusy) {
                        modeController.isBusy.setValue(true);
                    }
                    // Focusing is skipped only for a POI-only item, not busy, whose parent is
                    // already the current node.
                    if (!modeController.isPoiOnly(item) || tooBusy || parent != modeController.currentNode) {
                        modeController.focusNode(item, poiNode, obj.getIntersection().label, tooBusy, true);
                    }
                    // Reported as handled even when focusNode was not called.
                    return true;
                }
            }
        }
        return false;
    }

    public void addDrop(BasePoint point) {
        final Furniture2 parent = point.getParent();
        final Furniture2 item = parent.getRootParent();
        // Config points are ignored while the root item's UI is disabled; room-link points with no
        // ConfigPoint pass this check.
        if (point.asConfigPoint() != null && !modeController.isUiEnabled(item)) {
            return;
        }
        // -1 stands for a missing anchor parent or root.
        final long parentId = parent.getAnchorParent() != null ? parent.getAnchorParent().furnitureId : -1L;
        final long rootId = item != null ? item.furnitureId : -1L;
        // The projected y is mirrored against the click-settings height: with height 1000 and
        // projected y 200 the emitted point has y 800.
        final float height = ((ClickSettings) CursorUtils.getClickSettings()).getHeight();
        final Vector3 target = point.getWorldPosition();
        Vector32 projected = viewerState.camera.projectPoint(new Vector32(target.x, target.y, target.z));
        final Vector2 point2 = new Vector2(projected.x, height - projected.y);
        final InfoPointObj roomLink = point.getRoomLink();
        // A room link takes precedence; its Drop carries the info point key and the root id.
        if (roomLink != null) {
            drops.emit(new Drop(roomLink.infoPointKey, rootId, point2, roomLink.getPosition(), roomLink.getRotation()));
        } else {
            final ConfigPoint poiState = point.asConfigPoint();
            if (poiState != null) {
                final AddMode mode;
                // CONFIG gives POI_CLASSIC for POI-only roots and REPLACE otherwise, with the
                // REPLACE toolbar only when the item is interactive and the parent's POI state
                // allows replacing, else FREE; SHADE does the same with canShade; any other
                // display mode gives ADD and leaves the toolbar unchanged.
                switch (poiState.displayMode) {

                    case CONFIG: {
                       mode = modeController.isPoiOnly(item) ? AddMode.POI_CLASSIC : AddMode.REPLACE;
                        if (modeController.isInteractive(item) && parent.poiState.canReplace) {
                            modeController.toolbar.setMode(ToolbarMode.REPLACE);
                        } else {
                            modeController.toolbar.setMode(ToolbarMode.FREE);
                        }
                        break;
                    }
                    case SHADE: {
                        mode = AddMode.SHADE;
                        if (modeController.isInteractive(item) && parent.poiState.canShade) {
                            modeController.toolbar.setMode(ToolbarMode.SHADE);
                        } else {
                            modeController.toolbar.setMode(ToolbarMode.FREE);
                        }
                        break;
                    }
                    default: {
                        mode = AddMode.ADD;
                        break;
                    }
                }
                // Every configuration point that reaches here publishes an Addition, whatever its
                // display mode.
                additions.emit(new Addition(poiState.anchorIds, poiState.anchorNames, poiState.getName(), parentId, rootId, point2, poiState.strictMatch, poiState.getPosition(), poiState.getRotation(), mode));
            }
        }
    }

    @Override
    public void dispose() {
        additions.dispose();
        drops.dispose();
    }

    /**
     * addDrop produces only SHADE, REPLACE, ADD and POI_CLASSIC.
     */
    public enum AddMode {
        SHADE,
        REPLACE,
        ADD,
        DELETE,
        POI_CLASSIC,
        // Actions of configuration points, read by the chooser's preloader.
        TOGGLE,
        CONFIGURATION
    }

    public static class Drop {
        public String name;
        public long rootId;

        public Drop(String dropName, long rootId, Vector2 coordinates, Vector3 position, Quaternion rotation) {
            this.name = dropName;
            this.rootId = rootId;
        }
    }

    /**
     * Serializable payload: names holds the anchor ids, groups the anchor names, and visible the
     * strict-match flag.
     */
    public static class Addition implements Serializable {
        public List<String> names;
        public List<String> groups;
        public long parentId;
        public long rootId;
        public boolean visible;
        public AddMode mode;

        public Addition(List<String> anchorIds, List<String> anchorNames, String targetName, long parentId, long rootId, Vector2 mousePoint, boolean strictPositioning, Vector3 position, Quaternion rotation, AddMode mode) {
            this.names = anchorIds;
            this.groups = anchorNames;
            this.parentId = parentId;
            this.rootId = rootId;
            this.visible = strictPositioning;
            this.mode = mode;
        }

        public Addition(ConfigPoint b, long parentId, long rootId, Vector2 mousePoint, AddMode mode) {
            this.names = b.anchorIds;
            this.groups = b.anchorNames;
            b.getName();
            this.parentId = parentId;
            this.rootId = rootId;
            this.visible = b.strictMatch;
            b.getPosition();
            b.getRotation();
            this.mode = mode;
        }
    }
}
