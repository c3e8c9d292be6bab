/*
 * Manages the points of interest (pois) of placed furniture and the camera that frames them,
 * tracking a current node, a focused poi and the list of visible pois. Entry points such as
 * focusNode, handlePoiClick, selectGroup and showDimensions change the node through setCurrentNode
 * and the poi through setSelectedPoi, after which updateCurrentSelection picks the toolbar mode or
 * emits an addition for a sole label. updatePoiStates recomputes each poi's enabled flag,
 * auto-positioning and display mode from the UI settings. Poi fades run on this controller's
 * TweenManager, which onPause advances; camera moves run as parallel timelines on the viewer's
 * animator.
 */
package app.poi.controller;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.animation.tween.BoxCorners;
import app.animation.tween.CameraController;
import app.animation.tween.CameraFraming;
import app.animation.tween.CameraOrbitAccessor;
import app.animation.tween.CameraInputController;
import app.animation.tween.TrackballController;
import app.animation.tween.VisibilityAccessor;
import app.engine.scene.view.gdx.debug.FurnitureAdapter;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import app.ui.input.NullInputListener;
import app.flooring.poi.BasePoint;
import app.flooring.poi.ConfigPoint;
import app.flooring.poi.Furniture2;
import app.flooring.poi.InfoPointObj;
import app.flooring.poi.ItemNode;
import app.flooring.poi.TexturedQuadObj;
import app.scene.measure.MeasureOverlay;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.quadenix.room.layout.LengthComparator;
import app.quadenix.room.layout.PickListener;
import app.quadenix.room.layout.RoomController;
import app.quadenix.room.layout.ScreenLifecycle;
import app.quadenix.room.layout.ViewerEngine;
import app.ui.render.RenderController;
import app.ui.selection.PoiClickHandler;
import app.graphics.batch.RenderContext2;
import app.toolbar.ButtonIcons;
import app.toolbar.ToolIcons;
import app.ui.picking.AngleTweenPath;
import app.ui.picking.GeometryUtils;
import app.ui.picking.collect.PoiCollector;
import app.ui.buttons.ToolbarFlags;
import app.subject.ValueSubject;
import engine.collections.InnerArray;
import app.geom.matrix.Event;
import app.geom.vector3.Vector32;
import app.util.ResourceHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Of the overridden callbacks, only onPoiUpdated, onChildChanged, onPause, init and onPoisLoaded
 * do work; resize, onShow, setVisible, onHide, onObjectHovered, onObjectRemoved, onUpdate,
 * onRender, onDestroy and onResume have empty bodies.
 */
public class PoiController implements ScreenLifecycle, PickListener {

    //region DECLARATIONS
    public TweenManager tweens;
    /**
     * Receives a NodeId on every setCurrentNode call: root and item furniture ids for an item
     * node, or -1 and -1 for anything else, null included.
     */
    public final ValueSubject<NodeId> pendingIds;
    /**
     * The poi shown as focused. It is set only through setSelectedPoi, which gives the previous
     * poi its type back and marks this one POI_FOCUS. dispatchAction reads it without a null
     * check.
     */
    public BasePoint selectedPoi;
    /**
     * Set to FALSE when selectGroup deselects every group.
     */
    public final ValueSubject<Boolean> isBusy;
    /**
     * Pois currently shown for the current node, with initial capacity 16. It is rebuilt by
     * setCurrentNode and replaceVisiblePois and emptied by clearSelection. Most selection work is
     * skipped while it is empty.
     */
    public final InnerArray<BasePoint> visiblePois;
    /**
     * When non-null, this overrides each node's own label style in getDisplayMode,
     * getToolbarPolicy, isUiEnabled, isInteractive, isPoiOnly and isConfigAllowed. setCurrentNode
     * fills it from the current node's label style while it is still null.
     */
    public UiSettings settings;
    /**
     * Screen position of the current node's world centre. onPause projects it while a node is
     * selected and interactive.
     */
    public Vector32 cursorPose;
    /**
     * Controller-wide poi state. It becomes POI_FOCUS once a poi is selected, and POI_VISIBLE or
     * POI_UNVISIBLE otherwise. In POI_DEBUG, handlePoiClick toggles the flooring highlight.
     */
    public PoiState poiState;
    /**
     * showDimensions sets this to FALSE when its reset flag is passed.
     */
    public final ValueSubject<Boolean> isFocusLocked;
    /**
     * Zone of a zoned current node. setCurrentNode clears it for unzoned nodes, and
     * updateCurrentSelection defaults it to the node's first zone id.
     */
    public String selectedZone;


    /**
     * Final. applyBoundsForState copies one of the three rectangles below into it rather than
     * replacing it, so anyone holding this reference sees each change.
     */
    public final Rectangle bounds;
    /**
     * Copied into bounds for POI_VISIBLE and POI_UNVISIBLE, so it must be assigned before
     * applyBoundsForState runs with those states.
     */
    public Rectangle defaultBounds;
    /**
     * Copied into bounds for POI_FOCUS while a node is selected.
     */
    public Rectangle focusedBounds;
    /**
     * Copied into bounds for POI_FOCUS when no node is selected.
     */
    public Rectangle hiddenBounds;

    /**
     * Node whose pois are shown. hasNodeSelected tests its hidden-in-tree state and isNodeExpanded
     * tests its flagged state; these separate normal selection from the dimension view.
     */
    public Furniture2 currentNode;
    /**
     * Counts up to 9 and then wraps to 0, advancing on each updateCornerPointers call that reaches
     * it. The occlusion pass runs only when it is 0, so on one such call in ten.
     */
    public int frameCounter;

    /**
     * Turns on the ray tests against per-part boxes, which shrink or fade pois that sit behind
     * parts.
     */
    public boolean innerBoxesEnabled;
    /**
     * Inner boxes of the current root. setCurrentNode caches them while the flag above is set, and
     * updateCornerPointers reads them.
     */
    public Map<Furniture2, OrientedBoundingBox> innerBoxes;

    public CameraProvider scene;

    public RenderController.RenderMode renderMode;
    public boolean snapToGrid;
    public RoomController selectionContext;
    /**
     * Reused ray from the camera towards a poi, rebuilt before each collectHits call.
     */
    public final Ray pickRay;
    /**
     * Scratch map from ray distance to hit object, filled by collectHits. The TreeMap keeps its
     * keys ascending, so firstKey is the nearest hit. Equal distances overwrite each other.
     */
    public final SortedMap<Float, BasicObj> hitsByDistance;
    /**
     * Host whose skin, style and layer are used by init to build the toolbar, so it must be set
     * before init.
     */
    public ToolIcons uiHost;
    /**
     * Created in init. Several selection paths call it without a null check, so init must run
     * before them.
     */
    public ButtonIcons toolbar;
    public ViewerEngine editor;
    /**
     * Created only when FurnitureAdapter.poiDebugInput is set at construction; otherwise it stays
     * null.
     */
    public NullInputListener debugOverlay;

    //endregion

    //region INTERFACE_METHODS

    @Override
    public void resize(int i, int i1) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void setVisible(boolean b) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onObjectHovered(BasicObj basicObj) {
    }

    @Override
    public void onObjectRemoved(BasicObj basicObj) {
    }

    //endregion

    //region CLASSES
    public enum PoiState {
        /**
         * Used both for the controller's poiState and for each poi's poiType.
         */
        POI_VISIBLE, POI_FOCUS, POI_DEBUG, POI_UNVISIBLE
    }

    /**
     * Pair of furniture ids published through pendingIds.
     */
    public static class NodeId {
        public long rootId;
        public long nodeId;

        public NodeId(long rootId, long nodeId) {
            this.rootId = rootId;
            this.nodeId = nodeId;
        }
    }
    //endregion

    //region CONSTRUCTOR

    /**
     * Instantiates a new Poi controller.
     */
    public PoiController(
            ViewerEngine u,
            CameraProvider context,
            RenderController.RenderMode pm,
            int screenId,
            int directives
    ) {
        this.pickRay = new Ray();
        this.hitsByDistance = new TreeMap<>();
        this.isBusy = new ValueSubject<>();
        this.isFocusLocked = new ValueSubject<>();
        this.pendingIds = new ValueSubject<>();
        this.visiblePois = new InnerArray<>(16);
        this.tweens = new TweenManager();
        this.cursorPose = new Vector32(0.0F);
        this.scene = context;

        // The room controller is read from the engine once, here. If the engine's sceneContext is
        // reassigned later, this field keeps the old reference.
        selectionContext = u.sceneContext;
        this.editor = u;
        this.frameCounter = 0;
        this.renderMode = pm;
        // The controller starts with pois visible and with no node, poi or settings chosen.
        this.poiState = PoiState.POI_VISIBLE;

        // Tween.registerAccessor is global to the tween engine, so every new controller registers
        // these two classes again. The fades below call Tween.to on pois of these classes.
        Tween.registerAccessor(ConfigPoint.class, new VisibilityAccessor<>());
        Tween.registerAccessor(InfoPointObj.class, new VisibilityAccessor<>());

        // The initial bounds start at the origin, with width screenId and height directives.
        this.bounds = new Rectangle(0.0F, 0.0F, screenId, directives);

        // The flag is read only here, so toggling it later neither creates nor drops the overlay.
        if (FurnitureAdapter.poiDebugInput) {
            this.debugOverlay = new NullInputListener(context);
        }

    }
    //endregion

    //region PUBLIC_METHODS

    /**
     * Reset viewer.
     */
    public final void resetViewer() {

        // Only the viewer has an orbiting camera animator. Each link of the chain may be null, and
        // finish is called only when all of them exist.
        if (this.renderMode == RenderController.RenderMode.RENDER_MODE_VIEWER) {
            if (this.editor.sceneHolder != null) {
                if (this.editor.sceneHolder.orbitManipulator != null) {
                    if (this.editor.sceneHolder.orbitManipulator.animator != null) {
                        this.editor.sceneHolder.orbitManipulator.animator.finish();
                    }
                }
            }
        }

    }

    /**
     * Focuses a furniture node, or one of its items, and moves the camera onto it.
     */
    public boolean focusNode(Furniture2 root, ItemNode focus, String part, boolean animate, boolean center){

        // With the UI disabled for this root nothing changes, yet the method still returns true;
        // every path ends at that return.
        if(this.isUiEnabled(root)){

            boolean canToolbarBeOpened = false;

            if (focus != null) {
                Furniture2 targetNode2 = focus.getParent();
                ConfigPoint selectedPoi = targetNode2.findPoiFor(focus);
                // The toolbar may open when the root is zoned, when the item has no poi, or when
                // its poi is not the one already selected. Focusing the already selected poi of an
                // unzoned root again leaves the flag false.
                if (root.options.zoned || selectedPoi == null || selectedPoi != this.selectedPoi) {
                    canToolbarBeOpened = true;
                }
                // There are three ways to focus. A poi-only root stays the current node and only
                // its poi is selected. An item with its own valid model box becomes the current
                // node, with its poi shown as an extra. Otherwise focus moves up to the item's
                // parent, and the selected poi is the grandparent's poi for that parent, or none
                // at the top.
                if (isPoiOnly(root)) {
                    this.setCurrentNode(root, null, part, true);
                    this.setSelectedPoi(selectedPoi);
                } else if (focus.getExternalModelBB().isValid()) {
                    this.setCurrentNode(focus, selectedPoi, part, true);
                    this.setSelectedPoi(selectedPoi);
                } else {
                    this.setCurrentNode(targetNode2, null, part, true);
                    ConfigPoint parentPoi;
                    if (targetNode2.getParent() == null) {
                        parentPoi = null;
                    } else {
                        // The cast requires the parent of a non-top node to be an ItemNode.
                        parentPoi = targetNode2.getParent().findPoiFor((ItemNode) targetNode2);
                    }
                    this.setSelectedPoi(parentPoi);
                }
            } else {
                // A root with a valid model box that is not a room is framed as a whole, rather
                // than through its first item.
                boolean hasMeshData = root.getExternalModelBB().isValid() && !root.isARoom();
                Iterator<BasicObj> iterator = root.getChildren().iterator();
                ItemNode firstItem;

                // Finds the first direct child that is an ItemNode; firstItem stays null if there
                // is none.
                while (true) {
                    if (!iterator.hasNext()) {
                        firstItem = null;
                        break;
                    }
                    BasicObj child = iterator.next();
                    if (child instanceof ItemNode) {
                        firstItem = (ItemNode) child;
                        break;
                    }
                }

                // A root with no usable mesh and at least one item child hands the focus to its
                // first item. Poi-only roots, roots with their own mesh and roots without items
                // keep the focus themselves, and in that case the toolbar may always open.
                if (!this.isPoiOnly(root) && !hasMeshData && firstItem != null) {
                    ConfigPoint defaultPoi = root.findPoiFor(firstItem);
                    if (root.options.zoned || defaultPoi == null || defaultPoi != this.selectedPoi) {
                        canToolbarBeOpened = true;
                    }

                    this.setCurrentNode(firstItem, defaultPoi, part, true);
                    // In non-interactive ALL_POI mode the first item's poi is not selected, so all
                    // pois stay equal.
                    if (this.isInteractive(root) || this.getDisplayMode(root) != UiSettings.UiMode.ALL_POI) {
                        this.setSelectedPoi(defaultPoi);
                    }
                } else {
                    this.setCurrentNode(root, null, part, true);
                    canToolbarBeOpened = true;
                }
            }

            // Unless the room holds a single object, a root that is not yet selected is added to
            // the floor manager's selection before it is deselected below.
            if (!this.selectionContext.hasSingleObject() && !root.isSelected()) {
                this.selectionContext.floorManager.updateSelection(root, true);
            }

            root.deselect();
            // In AR the camera does not move, and the selection is updated only while contextual
            // visibility is on.
            if (this.renderMode.isAR) {
                if (editor.contextualVisibility.isEnabled()) {
                    updateCurrentSelection(canToolbarBeOpened);
                }
            } else {
                if (this.renderMode == RenderController.RenderMode.RENDER_MODE_VIEWER) {
                    CameraInputController sceneHolder = this.editor.sceneHolder;
                    if (sceneHolder != null) {
                        TrackballController orbitManipulator = sceneHolder.orbitManipulator;
                        // The camera moves only when smoothing is enabled and the new current node
                        // has a valid world box. Without an orbit manipulator, smoothing counts as
                        // NONE.
                        if ((orbitManipulator != null ? orbitManipulator.animator.smoothing : CameraController.SmoothingLevel.NONE) != CameraController.SmoothingLevel.NONE && this.currentNode.getWorldBoundingBox().isValid()) {
                            // The animator's saved fromSettings state is restored first, so the
                            // new framing starts from it.
                            if (animate) {
                                CameraController animator = this.editor.sceneHolder.orbitManipulator.animator;
                                this.editor.sceneHolder.restoreState(animator.fromSettings);
                            }

                            // Poi-only roots move the camera only when center is true; every other
                            // root always moves it.
                            if (this.isPoiOnly(root) && center || !this.isPoiOnly(root)) {
                                Furniture2 node = this.currentNode;
                                CameraController animator = this.editor.sceneHolder.orbitManipulator.animator;
                                if (animator.smoothing != CameraController.SmoothingLevel.NONE) {
                                    // Running camera tweens are killed first, so two timelines
                                    // never drive the same camera values at once.
                                    animator.tweens.killAll();
                                    OrientedBoundingBox frameBox;
                                    // Grouped items frame their own model box; every other node
                                    // frames its world box.
                                    if (node.options.grouped && node instanceof ItemNode) {
                                        frameBox = node.getExternalModelBB();
                                    } else {
                                        frameBox = node.getWorldBoundingBox();
                                    }
                                    // These are fresh vectors, so moving them does not change the
                                    // animator's framing vectors or the box centre.
                                    Vector3 lookOffset = new Vector3(animator.bounds.up);
                                    Vector3 lookAt = new Vector3().set(frameBox.center);
                                    Vector3 direction = frameBox.getAxisZ().cpy();
                                    // tilt the view direction so the camera never looks straight along an axis
                                    if (direction.dot(Vector3.Y) > 0.8F) {
                                        // Example: an axis of (0, 1, 0) has dot 1 > 0.8, gains 0.5
                                        // along Z and normalises to about (0, 0.894, 0.447). An
                                        // axis of (0, 0, 1) gains 0.5 along Y instead, giving
                                        // about (0, 0.447, 0.894).
                                        direction.add(Vector3.Z.cpy().scl(0.5F)).nor();
                                    } else {
                                        direction.add(Vector3.Y.cpy().scl(0.5F)).nor();
                                    }
                                    // The radius is the length of the box's dimension vector, its
                                    // diagonal: dimensions (2, 3, 6) give 7. An invalid box gives
                                    // 0.
                                    float radius = frameBox.isValid() ? new Vector3().set(frameBox.dimensions).len() : 0.0F;
                                    float fitDistance = animator.bounds.distanceForSize(radius);
                                    CameraFraming framing = animator.bounds;
                                    // The fitted distance is scaled by the default zoom but never
                                    // falls below the focus distance. A fit of 300 with zoom 1.5
                                    // gives 450, yet a focus distance of 500 wins.
                                    float distance = Math.max(fitDistance * framing.defaultTarget.zoom, framing.focusDistance);
                                    // The eye sits at that distance from the look-at point, along
                                    // the tilted direction.
                                    Vector3 eye = direction.cpy().setLength(distance).add(lookAt);
                                    float yaw = CameraOrbitAccessor.headingOf(direction);
                                    float duration;
                                    // When the camera is already within 10 units of the goal, the
                                    // tweens get duration 0 and finish at once; otherwise they run
                                    // for 2 seconds.
                                    if (animator.target.camera.position.dst(eye) < 10.0F) {
                                        duration = 0.0F;
                                    } else {
                                        duration = 2.0F;
                                    }
                                    // This must be set before the timeline starts, because the yaw
                                    // tween turns around this shared static pivot.
                                    CameraOrbitAccessor.anchor = lookAt;
                                    // Five tweens run in parallel on the animator's target. They
                                    // move the look-at point, the offset taken from the framing's
                                    // up vector, the distance, the eye height and the heading, and
                                    // the heading follows an AngleTweenPath.
                                    Timeline timeline = Timeline.createParallel();
                                    Tween tween = Tween.to(animator.target, 4, duration);
                                    tween.target(lookAt.x, lookAt.y, lookAt.z);
                                    tween.ease(TweenEquations.easeInOutQuad);
                                    timeline.push(tween);
                                    Tween tween2 = Tween.to(animator.target, 5, duration);
                                    tween2.target(lookOffset.x, lookOffset.y, lookOffset.z);
                                    tween2.ease(TweenEquations.easeInOutQuad);
                                    timeline.push(tween2);
                                    Tween tween4 = Tween.to(animator.target, 7, duration);
                                    tween4.target(distance);
                                    tween4.ease(TweenEquations.easeInOutQuad);
                                    timeline.push(tween4);
                                    Tween tween6 = Tween.to(animator.target, 2, duration);
                                    tween6.target(eye.y);
                                    tween6.ease(TweenEquations.easeInOutQuad);
                                    timeline.push(tween6);
                                    Tween tween8 = Tween.to(animator.target, 6, duration);
                                    tween8.target(yaw);
                                    tween8.waypoint(0.0F);
                                    tween8.path(new AngleTweenPath());
                                    tween8.ease(TweenEquations.easeInOutQuad);
                                    timeline.push(tween8);
                                    timeline.setCallbackTriggers(9);
                                    timeline.setCallback(animator.new TweenEventListener());
                                    // The timeline starts on the animator's own TweenManager, not
                                    // on this controller's, so it advances with the camera
                                    // animator.
                                    timeline.start(animator.tweens);
                                }
                            }
                        }
                    }
                }
                // Outside AR the selection is always updated, whether or not the camera moved.
                updateCurrentSelection(canToolbarBeOpened);
            }
        }


        return true;
    }

    /**
     * Update corner pointers.
     */
    public void updateCornerPointers() {
        // The check runs only while no poi fade is queued on this controller's tweens, so scale
        // changes never overlap a fade.
        boolean hasTweens = !Collections.unmodifiableList(this.tweens.getObjects()).isEmpty();
        if (!hasTweens) {
            // This applies only in AR and corner-pointer modes, with a node selected or in the
            // dimension view and at least one visible poi.
            if ((this.renderMode == RenderController.RenderMode.RENDER_MODE_AR || this.renderMode == RenderController.RenderMode.RENDER_MODE_CORNER_POINTER) && (this.hasNodeSelected() || this.isNodeExpanded()) && this.visiblePois.size > 0) {
                if (innerBoxesEnabled) {
                    Iterator<BasePoint> iterator;
                    BasePoint poi;
                    Timeline timeline;
                    // The occlusion pass runs only when frameCounter is 0.
                    if (this.frameCounter == 0) {
                        timeline = Timeline.createParallel();
                        iterator = this.visiblePois.iterator();

                        while (iterator.hasNext()) {
                            poi = iterator.next();
                            if (poi.poiType == PoiState.POI_FOCUS) {
                                timeline.push(Tween.to(poi, 0, 0.5F).target(1.0F));
                            } else {
                                // A ray is cast from the camera through the poi, and every inner
                                // box it crosses is recorded.
                                Vector32 camPos = this.scene.camera.getPosition();
                                Vector3 dir = poi.getWorldPosition().cpy().sub(camPos.x, camPos.y, camPos.z).nor();
                                pickRay.set(camPos.x, camPos.y, camPos.z, dir.x, dir.y, dir.z);
                                this.collectHits(pickRay, poi, this.innerBoxes);

                                // The poi keeps full scale only when it is the nearest entry and
                                // has a non-zero screen position; otherwise it shrinks to 0.001.
                                if (hitsByDistance.get(this.hitsByDistance.firstKey()) != null && hitsByDistance.get(this.hitsByDistance.firstKey()).asBasePoint() == poi && !poi.screenPosCopy.equals(new Vector2())) {
                                    poi.setComponentScale(1.0F);
                                } else {
                                    poi.setComponentScale(0.001F);
                                }
                            }
                        }
                    }
                    // The counter advances only while inner boxes are enabled.
                    ++this.frameCounter;
                    if (this.frameCounter >= 10) {
                        this.frameCounter = 0;
                    }
                }
            }

        }
    }

    /**
     * Focus selected node.
     */
    public void focusSelection(boolean animation) {
        // Does nothing unless there is both a current node and a selected poi.
        if (this.currentNode != null) {
            BasePoint selectedPoi = this.selectedPoi;
            if (selectedPoi != null) {
                // When the selected poi anchors a different item than the current item node, the
                // selection moves to the poi the parent holds for the current node's anchor
                // parent.
                if (selectedPoi.asConfigPoint().anchorItem != this.currentNode && this.currentNode instanceof ItemNode) {
                    this.setSelectedPoi(this.currentNode.getParent().findPoiFor(this.currentNode.getAnchorParent()));
                }

                // Bounds then switch to the focused rectangle, and when animating, a REPLACE
                // addition is emitted for the poi.
                this.applyBoundsForState(PoiState.POI_FOCUS);
                if (animation) {
                    this.dispatchAction(PoiClickHandler.AddMode.REPLACE);
                }

            }
        }
    }


    /**
     * Handles a click on a poi, or on empty space when the poi is null.
     *
     * @param selectedPoi the clicked poi
     * @return whether the click was consumed
     */
    public boolean handlePoiClick(BasePoint selectedPoi) {
        // In debug state a click toggles the flooring highlight, on for a poi and off for empty
        // space, and handling then continues.
        if (this.poiState == PoiState.POI_DEBUG) {
            if (selectedPoi != null) {
                this.editor.enableFlooringHighlight();
            } else {
                this.editor.disableFlooringHighlight();
            }
        }

        // A poi that is not yet focused becomes selected. Bounds stay at default for an
        // interactive CONFIG poi and switch to focus otherwise.
        if (selectedPoi != null && selectedPoi.poiType != PoiState.POI_FOCUS) {
            Furniture2 selectedItem = selectedPoi.getParent().getRootParent();
            this.setSelectedPoi(selectedPoi);
            if (this.isInteractive(selectedItem) && selectedPoi.asConfigPoint().displayMode == ConfigPoint.DisplayMode.CONFIG) {
                this.applyBoundsForState(PoiState.POI_VISIBLE);
            } else {
                this.applyBoundsForState(PoiState.POI_FOCUS);
            }

            // An anchored poi whose anchor item has a valid model box focuses that item, centring
            // only when the poi belongs to a different root than the current node. Other pois open
            // the toolbar in FREE mode.
            if (selectedPoi.asConfigPoint().isAnchored() && selectedPoi.asConfigPoint().anchorItem.getExternalModelBB().isValid()) {
                this.focusNode(selectedPoi.asConfigPoint().anchorItem.getRootParent(), selectedPoi.asConfigPoint().anchorItem, null, false, selectedPoi.getRootParent() != this.currentNode);
            } else {
                this.toolbar.setMode(ButtonIcons.ToolbarMode.FREE);
                this.toolbar.setOpen(true);
            }

            return true;
        } else if (this.currentNode != null) {
            this.applyBoundsForState(PoiState.POI_VISIBLE);
            // On empty space, a selected node is deselected with its pois faded, and the dimension
            // view is closed if it is open.
            if (selectedPoi == null) {
                if (this.hasNodeSelected()) {
                    this.setNodeSelected(this.currentNode, true);
                } else if (this.isNodeExpanded()) {
                    this.showDimensions(-1L, false, true);
                }
            } else {
                // Clicking the focused poi again with the toolbar open sets its mode back to FREE
                // and steps the selection back. With the toolbar closed, or for a non-interactive
                // node with a sole label, selectGroup(-1, -1, false, false) deselects everything.
                if (this.isInteractive(this.currentNode)) {
                    if (this.toolbar.isOpen()) {
                        this.toolbar.setMode(ButtonIcons.ToolbarMode.FREE);
                        // For a selected item node with an unanchored poi, the selection moves to
                        // the parent's poi anchored on this item, or to none if the loop finds no
                        // such poi.
                        if (this.hasNodeSelected() && !selectedPoi.asConfigPoint().isAnchored() && this.currentNode instanceof ItemNode) {
                            ConfigPoint overlay = null;

                            for (BasePoint anchor : this.currentNode.getParent().getPoiList()) {
                                if (anchor.asConfigPoint() != null && anchor.asConfigPoint().anchorItem == this.currentNode) {
                                    overlay = anchor.asConfigPoint();
                                    break;
                                }
                            }
                            this.setSelectedPoi(overlay);
                            this.updateCurrentSelection(true);
                        } else if (this.isNodeExpanded()) {
                            this.setSelectedPoi(null);
                        } else if (this.hasNodeSelected() && !(this.currentNode instanceof ItemNode)) {
                            if (this.findSoleEnabledLabel(this.currentNode) != null) {
                                this.selectGroup(-1L, -1L, false, false);
                            } else {
                                this.setSelectedPoi(null);
                            }
                        }
                    } else {
                        this.selectGroup(-1L, -1L, false, false);
                    }
                } else {
                    ConfigPoint sole = this.findSoleEnabledLabel(this.currentNode);
                    if (sole != null) {
                        this.selectGroup(-1L, -1L, false, false);
                    } else {
                        this.setSelectedPoi(null);
                    }
                }

                // Every click on the focused poi ends by emitting FALSE on the ceiling manager's
                // signal.
                this.resetToolbarLock();
            }

            return true;
        } else {
            // With no current node and nothing new to focus, the click is not consumed.
            return false;
        }
    }

    /**
     * Reset toolbar lock.
     */
    public void resetToolbarLock() {
        // handlePoiClick calls this after a click on the focused poi, and updateCurrentSelection
        // calls it when the toolbar mode falls back to FREE.
        this.selectionContext.ceilingManager.signal.emit(Boolean.FALSE);
    }

    /**
     * Dispatch action.
     *
     * @param type the action type
     */
    public final void dispatchAction(PoiClickHandler.AddMode type) {
        // Needs a selected poi that is a ConfigPoint and a current node; neither is checked here.
        ConfigPoint poi = this.selectedPoi.asConfigPoint();
        PoiClickHandler.Addition listener;
        // A SHADE action on a zoned node with a chosen zone targets that zone by name. The item id
        // is -1 unless the current node is an ItemNode.
        if (type == PoiClickHandler.AddMode.SHADE && this.selectedZone != null &&
                this.currentNode.options.zoned) {
            listener = new PoiClickHandler.Addition(
                    new InnerArray((String) this.selectedZone),
                    new InnerArray(16),
                    poi.getName(),
                    this.currentNode instanceof ItemNode ? this.currentNode.furnitureId : -1L,
                    this.currentNode.getRootParent().furnitureId,
                    poi.screenPosCopy,
                    poi.strictMatch,
                    poi.getPosition(), poi.getRotation(),
                    PoiClickHandler.AddMode.SHADE
            );
        } else {
            // Every other case builds the addition from the poi itself, using the parent's
            // furniture id when the parent is an ItemNode and -1 otherwise.
            listener = new PoiClickHandler.Addition(
                    poi,
                    this.currentNode.getParent() instanceof ItemNode ? this.currentNode.getParent().furnitureId : -1L,
                    this.currentNode.getRootParent().furnitureId,
                    poi.screenPosCopy,
                    type
            );
        }

        // The request goes out on the wall manager's additions subject.
        this.selectionContext.wallManager.additions.emit(listener);
    }

    /**
     * Select group.
     *
     * @param groupId      the group id, or -1 for all groups
     * @param elementId    the element id, or -1 for none
     * @param select       the select
     * @param savePrevious the save previous
     */
    public void selectGroup(long groupId, long elementId, boolean select, boolean savePrevious) {

        // The wall manager's active flag mirrors select, and selecting first finishes any running
        // camera animation.
        selectionContext.wallManager.active = select;

        if (select) {
            this.resetViewer();
        }

        // This is captured before the loop, because the loop deselects nodes and would change the
        // answer.
        boolean expanded = hasNodeSelected();
        InnerArray<Furniture2> objects = selectionContext.copyObjects();

        for (Furniture2 object : objects) {
            // With select true, matching objects are focused, on the element found by id or on the
            // root itself for -1, and every other object is deselected. With select false,
            // matching objects are deselected. Example: groupId 7 with select true focuses object
            // 7 and deselects the rest.
            if ((groupId == -1L || object.furnitureId == groupId) && select) {
                ItemNode item = elementId == -1L ? null : object.findByFurnitureId(elementId);
                focusNode(object, item, null, savePrevious, true);
            } else if (groupId != -1L && object.furnitureId != groupId && select || (groupId == -1L || groupId == object.furnitureId) && !select) {
                setNodeSelected(object, true);
            }
        }


        // Deselecting all groups also clears busy, the current node and the visible pois.
        if (groupId == -1L && !select) {
            this.isBusy.setValue(Boolean.FALSE);
            this.setCurrentNode(null, null, null, true);
            this.clearSelection();
        }

        // When a node had been selected in the viewer, the camera returns to the animator's saved
        // framing, unless the engine reports flushed.
        if (groupId == -1L && !select && expanded && this.renderMode == RenderController.RenderMode.RENDER_MODE_VIEWER) {
            ViewerEngine editor = this.editor;
            if (!editor.flushed) {
                CameraInputController sceneHolder = editor.sceneHolder;
                if (sceneHolder != null) {
                    CameraController animator = sceneHolder.orbitManipulator.animator;
                    if (animator.smoothing != CameraController.SmoothingLevel.NONE) {
                        BoxCorners corner = animator.fromSettings;
                        Vector3 anchor = corner.direction;
                        Vector3 lookAt = corner.target;
                        Vector3 eye = corner.position;
                        Vector3 lookOffset = corner.up;

                        // Distance and heading are recomputed from the saved eye and look-at
                        // points, so the tweens land on that view.
                        float distance = lookAt.dst(eye);
                        float yaw = CameraOrbitAccessor.headingOf(eye.cpy().sub(lookAt));

                        // With a zero saved direction no tween starts and the camera stays where
                        // it is.
                        if (!anchor.isZero()) {
                            animator.finish();
                            // The type-6 yaw tween turns around this pivot: the saved look-at.
                            CameraOrbitAccessor.anchor = lookAt;
                            // These are the same five parallel tweens as in focusNode, always over
                            // 2 seconds, aimed at the saved look-at point, up vector, distance,
                            // eye height and heading.
                            Timeline timeline = Timeline.createParallel();
                            Tween tween = Tween.to(animator.target, 4, 2.0F);
                            tween.target(lookAt.x, lookAt.y, lookAt.z);
                            tween.ease(TweenEquations.easeInOutQuad);
                            timeline.push(tween);
                            Tween tween2 = Tween.to(animator.target, 5, 2.0F);
                            tween2.target(lookOffset.x, lookOffset.y, lookOffset.z);
                            tween2.ease(TweenEquations.easeInOutQuad);
                            timeline.push(tween2);
                            Tween tween4 = Tween.to(animator.target, 7, 2.0F);
                            tween4.target(distance);
                            tween4.ease(TweenEquations.easeInOutQuad);
                            timeline.push(tween4);
                            Tween tween6 = Tween.to(animator.target, 2, 2.0F);
                            tween6.target(eye.y);
                            tween6.ease(TweenEquations.easeInOutQuad);
                            timeline.push(tween6);
                            Tween tween8 = Tween.to(animator.target, 6, 2.0F);
                            tween8.target(yaw);
                            tween8.path(new AngleTweenPath());
                            tween8.waypoint(0.0F);
                            tween8.ease(TweenEquations.easeInOutQuad);
                            timeline.push(tween8);
                            timeline.setCallbackTriggers(9);
                            timeline.setCallback(animator.new TweenEventListener());
                            timeline.start(animator.tweens);
                        }

                    } else {
                        // Without smoothing there is no animation; instead, the node that is
                        // current on the animator's owning controller is deselected.
                        PoiController owner = animator.scene;
                        Furniture2 currentNode = owner.currentNode;

                        if (currentNode != null) {
                            owner.setNodeSelected(currentNode, true);
                        }
                    }
                }
            }
        }

        // This runs on every call, after all the selection changes.
        this.editor.applyRenderModeVisibility(select);
    }

    /**
     * Replace visible pois.
     *
     * @param pois the new pois
     */
    public void replaceVisiblePois(InnerArray<BasePoint> pois) {
        // The list is cleared before adding, so pois must not be visiblePois itself, or the result
        // is empty.
        this.visiblePois.clear();
        this.visiblePois.addAll(pois);
    }

    /**
     * Sets current node.
     *
     * @param current the current
     * @param target  an extra poi to show
     * @param zone    the zone
     * @param force   the force
     */
    public void setCurrentNode(Furniture2 current, BasePoint target, String zone, boolean force) {
        // When leaving a different node, its selection is cleared, its visible pois fade to alpha
        // 0 over half a second, and force decides whether its hidden or its flagged mark is reset.
        Furniture2 currentNode = this.currentNode;
        if (currentNode != null && current != currentNode) {
            currentNode.clearSelection();

            if (this.visiblePois.size > 0) {
                InnerArray<BasePoint> poisToHide;

                if (this.isPoiOnly(this.currentNode)) {
                    poisToHide = this.currentNode.getPoisOfRoot();
                } else {
                    poisToHide = this.getNodePois();
                }
                Timeline timeline = Timeline.createParallel();

                for (BasePoint poi : poisToHide) {
                    if (poi.getVisibility()) {
                        timeline.push(Tween.to(poi, 0, 0.5F).target(0.0F));
                    }
                }
                timeline.start(this.tweens);
            }

            if (force) {
                this.currentNode.hidden = false;
            } else {
                this.currentNode.flagged = false;
            }
            this.setSelectedPoi(null);
        }

        // Ids are published even when the node does not change.
        NodeId ids;
        if (current instanceof ItemNode) {
            ids = new NodeId(current.getRootParent().furnitureId, current.furnitureId);
        } else {
            ids = new NodeId(-1L, -1L);
        }
        this.pendingIds.value = ids;
        this.pendingIds.hasValue = true;
        this.pendingIds.emit(ids);

        this.currentNode = current;
        // A zone is kept only for a zoned node; a null current node or an unzoned node clears it.
        this.selectedZone = current == null || !current.options.zoned ? null : zone;
        if (this.currentNode != null) {
            // Settings are taken from the current node only while the field is null, and then
            // apply to every later node too.
            if (this.settings == null) {
                this.settings = this.currentNode.options.labelStyle;
            }

            // A forced selection shows the node's own pois and marks the node hidden. Otherwise
            // every poi of the root is shown, as in the dimension view.
            if (force) {

                if (this.isPoiOnly(current)) {
                    this.replaceVisiblePois(current.getPoisOfRoot());
                } else {
                    InnerArray<BasePoint> targetChildren;

                    // Grouped nodes add the pois found by an exclusive PoiCollector walk, skipping
                    // any already listed. Example: a list [a, b] with collected [b, c] gives [a,
                    // b, c].
                    if (current.options.grouped) {
                        targetChildren = current.getPoiList();
                        PoiCollector visitor = new PoiCollector();
                        visitor.exclusive = true;
                        current.accept(visitor);

                        for (BasePoint child : visitor.collected) {
                            if (!targetChildren.contains(child)) {
                                targetChildren.add(child);
                            }
                        }

                        this.visiblePois.clear();
                        this.visiblePois.addAll(targetChildren);
                    } else {
                        targetChildren = this.getNodePois();
                        this.visiblePois.clear();
                        this.visiblePois.addAll(targetChildren);
                    }

                    // The extra target poi is appended after the node's own pois, without a
                    // duplicate check.
                    if (target != null) {
                        this.visiblePois.add(target);
                    }
                }

                this.currentNode.hidden = true;
            } else {
                this.replaceVisiblePois(current.getAllPoisOfRoot());
            }

            // Inner boxes always come from the root, not from the item itself.
            if (this.innerBoxesEnabled) {
                this.innerBoxes = current.getRootParent().getInnerOBBs();
            }

            // Poi states are recomputed for the new current node every time one is set.
            this.updatePoiStates(this.currentNode);
        }

    }


    /**
     * At most one poi is focused through this setter: the previous one gets its type back before
     * the new one is marked POI_FOCUS.
     */
    public void setSelectedPoi(BasePoint poi) {
        if (this.selectedPoi != null) {
            this.selectedPoi.restoreType();
        }

        this.selectedPoi = poi;
        if (poi != null) {
            poi.setPoiType(PoiState.POI_FOCUS);
            this.poiState = PoiState.POI_FOCUS;
        }

        // Every other visible poi becomes POI_VISIBLE, including ones that updatePoiStates marked
        // POI_UNVISIBLE.
        if (this.selectedPoi != null) {
            for (BasePoint visiblePoi : this.visiblePois) {
                if (visiblePoi.poiType != PoiState.POI_FOCUS) {
                    visiblePoi.setPoiType(PoiState.POI_VISIBLE);
                }
            }
        } else if (this.findSoleEnabledLabel(this.currentNode) != null) {
            this.poiState = PoiState.POI_UNVISIBLE;
        } else {
            this.poiState = PoiState.POI_VISIBLE;
        }

    }

    /**
     * Shows or hides the dimension overlay, for all objects or for one object.
     *
     * @param targetId the target id, or -1 for all objects
     * @param show     the show
     * @param reset    the reset
     */
    public void showDimensions(long targetId, boolean show, boolean reset) {
        // The wall manager's active flag mirrors show, and showing first finishes any running
        // camera animation.
        selectionContext.wallManager.active = show;
        if (show) {
            this.resetViewer();
        }

        // Id -1 means the whole room: showing builds the room dimension overlay, and hiding ends
        // the dimension view for every object.
        if (targetId == -1L) {

            if (show) {
                RoomController room = selectionContext;
                boolean hasWall = false;

                // Records whether any object hangs on a wall, which adds a wall marker below.
                for (Furniture2 roomObject : room.roomObjects) {
                    if (roomObject.orientation == Model3D.Orientation.wall) {
                        hasWall = true;
                        break;
                    }
                }


                if (!room.roomObjects.isEmpty()) {
                    MeasureOverlay placement = room.placement;
                    BoundingBox box = room.getFurnitureBoundingBox();

                    // The labels use the unit of the first object, even when the objects use
                    // different units.
                    Model3D.DimensionUnit fromUnit = room.roomObjects.get(0).options.unit;
                    BoundingBox bbWorld = new BoundingBox();
                    // inf empties the box, so the first ext call defines it.
                    bbWorld.inf();
                    Vector3 dimensions = new Vector3();

                    Array<OrientedBoundingBox> hulls = new Array<>();
                    Array<OrientedBoundingBox> boxes = new Array<>();
                    // Each object contributes two boxes: its world box, and a copy resized to its
                    // anchor maximum converted to millimetres. Example: ordinal 0 with an anchor
                    // maximum of (60, 80, 45) gives (600, 800, 450).
                    for (Furniture2 elem : room.roomObjects) {
                        int unitOrdinal = elem.options.unit.ordinal();
                        // Unit ordinal 0 is scaled by 10 and ordinal 1 by the imperial factor to
                        // millimetres; any other ordinal uses its own unit's conversion factor.
                        if (unitOrdinal != 0) {
                            if (unitOrdinal == 1) {
                                dimensions.set(elem.getAnchorMax()).scl(Model3D.DimensionUnit.IMPERIAL.conversionToMm);
                            } else {
                                dimensions.set(elem.getAnchorMax()).scl(elem.options.unit.conversionToMm);
                            }
                        } else {
                            dimensions.set(elem.getAnchorMax()).scl(10.0F);
                        }
                        Vector3 objectExtent = elem.getWorldBoundingBox().getDimensions();
                        // An axis whose anchor value is zero or negative falls back to the
                        // object's world extent.
                        if (dimensions.x <= 0.0F) {
                            dimensions.x = objectExtent.x;
                        }
                        if (dimensions.y <= 0.0F) {
                            dimensions.y = objectExtent.y;
                        }
                        if (dimensions.z <= 0.0F) {
                            dimensions.z = objectExtent.z;
                        }
                        OrientedBoundingBox oriented = elem.getWorldBoundingBox();
                        OrientedBoundingBox transformed = new OrientedBoundingBox(oriented);
                        transformed.setFrame(transformed.center, transformed.axisX, transformed.axisY, transformed.axisZ, dimensions, transformed.pivot);
                        // The hulls are the resized copies that get pushed apart; the boxes keep
                        // the original world boxes for the distance checks.
                        hulls.add(transformed);
                        boxes.add(oriented);
                    }

                    LengthComparator comparator = new LengthComparator(room);

                    // Both lists are sorted by the same comparator, and the loops below pair
                    // hulls.get(i) with boxes.get(i) by index.
                    hulls.sort(comparator);
                    boxes.sort(comparator);

                    // push apart boxes that overlap or lie closer than 100 units, propagating back to earlier ones
                    int start;
                    // Only hull i moves: on an overlap it is translated by the negated penetration
                    // towards hull n, and on a near miss by separationFrom. Earlier hulls are then
                    // re-checked against the ones after them.
                    for (int i = 0; i < hulls.size; i = start) {
                        OrientedBoundingBox tempI = hulls.get(i);
                        Hull currentBoxI = boxes.get(i);
                        start = i + 1;

                        for (int n = start; n < hulls.size; ++n) {
                            OrientedBoundingBox tempN = hulls.get(n);
                            OrientedBoundingBox currentBoxN = boxes.get(n);
                            if (tempI.intersects(tempN, true)) {
                                // The penetration is measured along the centre-to-centre direction
                                // from i to n, and negating it pushes i away from n.
                                tempI.translate(tempI.penetration(tempN.getCenter(new Vector3()).sub(tempI.getCenter(new Vector3())), tempN).scl(-1.0F));
                                if (i > 0) {
                                    // Walks back from i down to 1, moving each earlier hull away
                                    // from the next one it overlaps.
                                    for (int j = i; j > 0; --j) {
                                        OrientedBoundingBox previous = hulls.get(j - 1);
                                        OrientedBoundingBox next = hulls.get(j);
                                        if (previous.intersects(next, true)) {
                                            previous.translate(previous.penetration(next.getCenter(new Vector3()).sub(previous.getCenter(new Vector3())), next).scl(-1.0F));
                                        }
                                    }
                                }
                            } else if (currentBoxI.distanceTo(currentBoxN) < 100.0F) {
                                tempI.translate(tempI.separationFrom(tempN));
                                if (i > 0) {
                                    // Re-checks every earlier hull k against hull j+1, moving k on
                                    // an overlap or on a gap under 100 units.
                                    int j = i;
                                    while (j > 0) {
                                        OrientedBoundingBox tempJ1 = hulls.get(j);
                                        OrientedBoundingBox currentBoxJ1 = boxes.get(j);
                                        j--;

                                        for (int k = j; k >= 0; --k) {
                                            OrientedBoundingBox tempJ = hulls.get(k);
                                            Hull currentBoxJ = boxes.get(k);
                                            if (tempJ.intersects(tempJ1, true)) {
                                                tempJ.translate(tempJ.penetration(tempJ1.getCenter(new Vector3()).sub(tempJ.getCenter(new Vector3())), tempJ1).scl(-1.0F));
                                            } else if (currentBoxJ.distanceTo(currentBoxJ1) < 100.0F) {
                                                tempJ.translate(tempJ.separationFrom(tempJ1));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The room box grows to hold every shifted hull, and its size is what the
                    // labels show.
                    for (OrientedBoundingBox hull : hulls) {
                        bbWorld.ext(hull.getBoundingBox());
                    }

                    // getDimensions writes into the dimensions vector and returns it, so from here
                    // size and dimensions are the same object.
                    Vector3 size = bbWorld.getDimensions(dimensions);
                    placement.show();
                    // The overlay box starts from the furniture bounding box, not from the shifted
                    // hulls.
                    placement.boundingBox.setFromBounds(box);
                    Vector3 snappedCorner = placement.boundingBox.getSnappedCorner(new Vector3());
                    // A box floating above the floor is stretched down to it: a snapped corner at
                    // (2, 1.5, 3) adds the point (2, 0, 3).
                    if (snappedCorner.y > 0.0F) {
                        placement.boundingBox.include(new Vector3(snappedCorner.x, 0.0F, snappedCorner.z));
                    }

                    Vector3 origCenter = new Vector3();
                    // A marker left from an earlier call is removed before the new one is made.
                    if (placement.topMarker != null) {
                        placement.removeChild(placement.topMarker);
                        placement.topMarker = null;
                    }

                    origCenter.set(placement.boundingBox.center);
                    Vector3 extents = placement.boundingBox.dimensions;
                    // The floor marker faces up along UNIT_Y, sits at the centre of the bottom
                    // face and spans the box's x and z extents.
                    placement.topMarker = new TexturedQuadObj(placement, Vector32.UNIT_Y, origCenter.cpy().add(0.0F, -placement.boundingBox.dimensions.y * 0.5F, 0.0F), extents.x, extents.z, placement.font, "Floor Dimension");
                    placement.topMarker.rebuildModel();
                    if (hasWall) {
                        OrientedBoundingBox overlayBox = placement.boundingBox;
                        // Includes the centre dropped to y 0, so the box reaches the floor before
                        // the wall marker is placed.
                        overlayBox.include(new Vector3().set(overlayBox.center).scl(1.0F, 0.0F, 1.0F));
                        origCenter.set(placement.boundingBox.center);
                        if (placement.bottomMarker != null) {
                            placement.removeChild(placement.bottomMarker);
                            placement.bottomMarker = null;
                        }

                        Vector3 wallExtents = placement.boundingBox.dimensions;
                        // The wall marker faces along UNIT_Z, sits on the face behind the centre
                        // and spans the box's x and y extents.
                        placement.bottomMarker = new TexturedQuadObj(placement, Vector32.UNIT_Z, origCenter.cpy().add(0.0F, 0.0F, -placement.boundingBox.dimensions.z * 0.5F), wallExtents.x, wallExtents.y, placement.font, "Wall Dimension");
                        placement.bottomMarker.rebuildModel();
                    }

                    // Any picked target is cleared, so the overlay shows the room dimensions only.
                    placement.target = null;
                    placement.pickedObject = null;
                    placement.mode = MeasureOverlay.Mode.DIMENSION;
                    placement.hintArrow.setMode(placement.mode);
                    placement.hintArrow.hide();
                    // The size is snapped with GeometryUtils.snapToGrid using 10 before it becomes
                    // the label source.
                    GeometryUtils.snapToGrid(size, 10);
                    placement.boxCenter.set(size);

                    // Millimetre sizes are converted back to the first object's unit for display,
                    // and the unit text is a space followed by the unit symbol.
                    String x = ResourceHelper.formatDecimal(new BigDecimal(placement.boxCenter.x * fromUnit.conversionFromMm), 1, 4);
                    String y = ResourceHelper.formatDecimal(new BigDecimal(placement.boxCenter.y * fromUnit.conversionFromMm), 1, 4);
                    String z = ResourceHelper.formatDecimal(new BigDecimal(placement.boxCenter.z * fromUnit.conversionFromMm), 1, 4);
                    String units = ResourceHelper.newBuilderFromString(" ").append(fromUnit.symbol).toString();
                    placement.labelView.setLabels(x, y, z, units);
                    placement.placeOverlays(new Event());
                }

                if (this.selectionContext.isPlacementValid()) {
                    this.selectionContext.placement.show();
                }

                // The floor manager stays disabled while dimensions are shown, and hiding enables
                // it again.
                this.selectionContext.floorManager.disabled = true;
            } else {
                // clearSelection runs first, so setCurrentNode finds no previous node and only
                // publishes -1 ids. The flagged marks are cleared by setNodeSelected(child, false)
                // in the loop below.
                this.clearSelection();
                this.setCurrentNode(null, null, null, false);
                this.selectionContext.placement.hide();
                this.selectionContext.floorManager.disabled = false;
                if (reset) {
                    this.isFocusLocked.setValue(Boolean.FALSE);
                }
                InnerArray<Furniture2> objects = this.selectionContext.copyObjects();

                for (Furniture2 child : objects) {
                    this.setNodeSelected(child, false);
                }
            }
        } else {
            InnerArray<Furniture2> objects = this.selectionContext.copyObjects();

            for (Furniture2 object : objects) {
                // Only the visible object with the given id enters the dimension view. It becomes
                // current without force and is flagged, its pois are faded by animatePoiOpacity,
                // the camera is unlocked and the placement measures it.
                if (object.furnitureId == targetId && show && object.getVisibility()) {
                    object.deselect();
                    this.setCurrentNode(object, null, null, false);
                    this.currentNode.flagged = true;
                    this.animatePoiOpacity(false);
                    this.editor.sceneHolder.setLocked(false);
                    this.selectionContext.placement.setObject(object);
                    if (this.selectionContext.isPlacementValid()) {
                        this.selectionContext.placement.show();
                    }
                    continue;
                }
                // Every other object leaves the dimension view, and the placement is hidden if it
                // was measuring that object.
                this.setNodeSelected(object, false);
                MeasureOverlay tempPlacement = this.selectionContext.placement;
                if (tempPlacement.target == object) {
                    tempPlacement.hide();
                    this.selectionContext.floorManager.disabled = false;
                }
            }

            // The focus lock is released only when no node is in the dimension view and the
            // placement is hidden.
            if (reset) {
                if (!this.isNodeExpanded() && !this.selectionContext.placement.getVisibility()) {
                    this.isFocusLocked.setValue(Boolean.FALSE);
                }
            }
        }

        this.editor.applyRenderModeVisibility(show);
    }


    /**
     * Sets node visibility.
     *
     * @param node    the node
     * @param visible the visible
     */
    public void setNodeVisibility(Furniture2 node, boolean visible) {
        // A selected node syncs its own root pois, and a node in the dimension view syncs every
        // poi of the root. switchVisiblity toggles, so a poi is flipped only when it differs from
        // the wanted state.
        if (node.isHiddenInTree()){
            for (BasePoint poi : node.getPoisOfRoot()) {
                if (poi.getVisibility() != visible) {
                    poi.switchVisiblity();
                }
            }

            // With the toolbar open, showing refreshes it and hiding closes it.
            if (this.getToolbarPolicy(node) != UiSettings.ToolbarType.NO_TOOLBAR && this.toolbar.isOpen()) {
                if (visible) {
                    this.toolbar.refresh();
                } else {
                    this.toolbar.setOpen(false);
                }
            }

        } else if (node.flagged) {
            for (BasePoint poi : node.getAllPoisOfRoot()) {
                if (poi.getVisibility() != visible) {
                    poi.switchVisiblity();
                }
            }
        }
    }

    /**
     * Apply bounds for state.
     *
     * @param state the state
     */
    public void applyBoundsForState(PoiState state) {
        // POI_DEBUG leaves the bounds unchanged.
        switch(state) {
            case POI_FOCUS:
                if (this.hasNodeSelected()) {
                    this.bounds.set(this.focusedBounds);
                } else {
                    this.bounds.set(this.hiddenBounds);
                }
                break;
            case POI_VISIBLE:
            case POI_UNVISIBLE:
                this.bounds.set(this.defaultBounds);
                break;
            default:
                break;
        }

    }

    /**
     * Focus shade.
     *
     * @param savePrevious the save previous
     */
    public void focusShade(boolean savePrevious) {
        // Runs for a non-item node, or for an item node that already has a selected poi.
        if (this.currentNode != null && (!(this.currentNode instanceof ItemNode) || this.selectedPoi != null)) {
            BasePoint selectedPoi = this.selectedPoi;
            if (selectedPoi == null) {
                ConfigPoint stored = null;

                // Without a selection, the first stored poi of the node becomes selected, or none
                // when no poi is stored.
                for (BasePoint poi : this.currentNode.getPoiList()) {
                    if (poi.asConfigPoint().stored) {
                        stored = poi.asConfigPoint();
                        break;
                    }
                }
                this.setSelectedPoi(stored);
            } else if (selectedPoi.asConfigPoint().anchorItem != this.currentNode && this.currentNode instanceof ItemNode) {
                this.setSelectedPoi(this.currentNode.getParent().findPoiFor(this.currentNode.getAnchorParent()));
            }

            this.applyBoundsForState(PoiState.POI_FOCUS);
            // The SHADE addition is emitted only when savePrevious is set and a poi ended up
            // selected.
            if (savePrevious && this.selectedPoi != null) {
                this.dispatchAction(PoiClickHandler.AddMode.SHADE);
            }
        }

    }

    /**
     * Animate poi opacity.
     *
     * @param previouslyVisible If POIs were made visible before this call.
     */
    public void animatePoiOpacity(boolean previouslyVisible) {

        // Without visible pois nothing is tweened, but the input panel is still marked dirty.
        if(this.visiblePois.size > 0){
            Timeline timeline = Timeline.createParallel();
            InnerArray<BasePoint> targetPois;
            // After a selection only the node's own pois are faded; otherwise every poi of the
            // root is, as in the dimension view.
            if (previouslyVisible) {
                if (this.isPoiOnly(this.currentNode)) {
                    targetPois = this.currentNode.getPoisOfRoot();
                } else {
                    targetPois = this.getNodePois();
                }
            } else {
                targetPois = this.currentNode.getAllPoisOfRoot();
            }

            for (BasePoint targetPoi : targetPois) {
                Tween tween = Tween.to(targetPoi, 0, 0.5F);
                float alpha = 1.0F;
                // The focused poi always fades to full alpha 1.
                if (targetPoi.poiType != PoiState.POI_FOCUS) {
                    if (this.innerBoxesEnabled) {
                        Map<Furniture2, OrientedBoundingBox> boxes = this.currentNode.getRootParent().getInnerOBBs();
                        Vector32 camPos = this.scene.camera.getPosition();
                        Vector3 dir = targetPoi.getWorldPosition().cpy().sub(camPos.x, camPos.y, camPos.z).nor();
                        pickRay.set(camPos.x, camPos.y, camPos.z, dir.x, dir.y, dir.z);
                        // This is the same occlusion test as in updateCornerPointers, but it fades
                        // alpha to 0.001 instead of shrinking the scale.
                        this.collectHits(pickRay, targetPoi, boxes);

                        // only the poi nearest along the camera ray stays visible
                        if(hitsByDistance.get(hitsByDistance.firstKey()) != null){
                            if (hitsByDistance.get(hitsByDistance.firstKey()).asBasePoint() != targetPoi || targetPoi.screenPosCopy.equals(new Vector2())) {
                                alpha = 0.001F;
                            }
                        }else{
                            alpha = 0.001F;
                        }

                    } else if(targetPoi.asConfigPoint() != null) {
                        // Without inner boxes, a ConfigPoint whose isReady is false fades to
                        // 0.001.
                        if ( !targetPoi.asConfigPoint().isReady() ) {
                            alpha = 0.001F;
                        }
                    }
                }

                tween.target(alpha);
                timeline.push(tween);
            }

            timeline.start(this.tweens);
        }

        selectionContext.floorManager.inputPanel.dirty = true;
    }

    /**
     * Applies the current selection to the node and the toolbar. firstTouch is passed on to
     * focusSelection and focusShade, and the work ends with a poi fade and an unlocked camera.
     */
    public void updateCurrentSelection(boolean firstTouch) {

        // Nothing happens without visible pois; otherwise the current node must be non-null, since
        // it is read at once.
        if(this.visiblePois.size > 0){

            // A zoned node with no chosen zone takes its first zone id, and the cast expects that
            // id to be a String.
            if (this.currentNode.options.zoned && this.selectedZone == null) {
                this.selectedZone = (String) this.currentNode.body.getZoneIds().get(0);
            }

            // Poi-only nodes keep their selection. Grouped roots without a zone select their
            // accessories, and all others select by zone.
            if (!this.isPoiOnly(this.currentNode)) {
                if (this.currentNode.getRootParent().options.grouped && this.selectedZone == null) {
                    this.currentNode.selectAccessories();
                } else {
                    this.currentNode.selectWithZones(this.selectedZone);
                }
            }

            // POI_FOCUS is kept; any other state becomes POI_VISIBLE.
            if (this.poiState != PoiState.POI_FOCUS) {
                this.poiState = PoiState.POI_VISIBLE;
            }

            ConfigPoint sole;
            PoiClickHandler.Addition listener;
            // Unless the policy is ONLY_DELETE, a node with a sole enabled label acts on that
            // label without a toolbar. The action runs only when the label changes, and then the
            // toolbar closes.
            if (this.getToolbarPolicy(this.currentNode) != UiSettings.ToolbarType.ONLY_DELETE && (sole = this.findSoleEnabledLabel(this.currentNode)) != null) {
                if (this.selectedPoi != sole) {
                    this.setSelectedPoi(sole);
                    // display mode ordinals as declared in ConfigPoint.DisplayMode
                    switch (sole.displayMode.ordinal()) {
                        case 0:
                            this.poiState = PoiState.POI_UNVISIBLE;
                            // The addition is emitted directly: a stored label shades, a CONFIG
                            // label replaces and any other label adds, with item id -1 and no
                            // screen position.
                            listener = new PoiClickHandler.Addition(sole.anchorIds, sole.anchorNames, sole.getName(), -1L, ((Furniture2) sole.getRootParent()).furnitureId, (Vector2) null, sole.strictMatch, sole.getPosition(), sole.getRotation(), sole.stored ? PoiClickHandler.AddMode.SHADE : (sole.displayMode == ConfigPoint.DisplayMode.CONFIG ? PoiClickHandler.AddMode.REPLACE : PoiClickHandler.AddMode.ADD));
                            this.selectionContext.wallManager.additions.emit(listener);
                            break;
                        case 1:
                            this.focusSelection(firstTouch);
                            break;
                        case 2:
                            this.focusShade(firstTouch);
                            break;
                        default:
                            break;
                    }

                    this.toolbar.setOpen(false);
                }
            } else if (this.getToolbarPolicy(this.currentNode) != UiSettings.ToolbarType.NO_TOOLBAR && this.currentNode != null && this.toolbar != null) {
                this.toolbar.setFlags(this.currentNode.poiState);
                if (!this.toolbar.isOpen()) {
                    ToolbarFlags flags = this.toolbar.flags;
                    if (flags.canShade) {
                        this.focusShade(firstTouch);
                    } else if (flags.canReplace) {
                        this.focusSelection(firstTouch);
                    }

                    this.toolbar.setOpen(true);
                } else {
                    // toolbar mode ordinals as declared in ButtonIcons.ToolbarMode
                    switch (this.toolbar.mode.ordinal()) {
                        // A REPLACE or SHADE mode is kept only while the node still allows that
                        // action; otherwise the toolbar falls back to FREE and the ceiling lock is
                        // reset.
                        case 1:
                            if (this.currentNode.poiState.canReplace) {
                                this.focusSelection(firstTouch);
                                this.toolbar.setMode(ButtonIcons.ToolbarMode.REPLACE);
                            } else {
                                this.toolbar.setMode(ButtonIcons.ToolbarMode.FREE);
                                this.resetToolbarLock();
                            }
                            break;
                        case 2:
                            if (this.currentNode.poiState.canShade) {
                                this.focusShade(firstTouch);
                                this.toolbar.setMode(ButtonIcons.ToolbarMode.SHADE);
                            } else {
                                this.toolbar.setMode(ButtonIcons.ToolbarMode.FREE);
                                this.resetToolbarLock();
                            }
                            break;
                        default:
                            this.toolbar.setMode(ButtonIcons.ToolbarMode.FREE);
                            break;
                    }

                    this.toolbar.refresh();
                }
            }

            // With true, only the node's own pois are faded, not every poi of the root.
            this.animatePoiOpacity(true);
            if (this.editor.sceneHolder != null) {
                this.editor.sceneHolder.setLocked(false);
            }

        }
    }

    /**
     * Re-anchors each poi of the root that lists code among its anchor ids and whose parent has
     * the given id.
     */
    public final void attachPois(Furniture2 parent, String code, long id, ItemNode childItem) {
        InnerArray<BasePoint> pois = parent.getPoisOfRoot();

        for (BasePoint pois1 : pois) {
            // At most one of these two checks passes for a poi, since they differ only in whether
            // childItem is null.
            if (childItem != null && pois1.asConfigPoint().anchorIds.contains(code) && pois1.getParent() != null && pois1.getParent().furnitureId == id) {
                pois1.asConfigPoint().attachTo(childItem, pois, this.snapToGrid, this.getDisplayMode(parent));
            }

            // When no child item is given, only a poi whose parent is non-null is checked here.
            if (childItem == null && pois1.asConfigPoint().anchorIds.contains(code) && pois1.getParent() != null && pois1.getParent().furnitureId == id) {
                pois1.asConfigPoint().attachTo(null, pois, this.snapToGrid, this.getDisplayMode(parent));
            }

            // For a parent with tags, auto-positioning turns off in two cases: the poi has no
            // anchor ids and the parent has no zones, or none of the poi's anchor ids match the
            // parent's tags and its anchor item is missing or has no zones.
            if (pois1.getParent() != null && pois1.getParent().tags != null) {
                if (pois1.asConfigPoint().anchorIds.isEmpty() && pois1.getParent().zoneIds.isEmpty() || !pois1.asConfigPoint().anchorIds.isEmpty() && !GeometryUtils.containsAny(pois1.getParent().tags, pois1.asConfigPoint().anchorIds, pois1.asConfigPoint().strictMatch) && (pois1.asConfigPoint().anchorItem == null || pois1.asConfigPoint().anchorItem.zoneIds.isEmpty())) {
                    pois1.asConfigPoint().autoPosition = false;
                }
            }
        }
    }

    public void updateAccessoryVisibility(Furniture2 node) {

        // Only grouped nodes are checked; others keep their ready flags.
        if(node.options.grouped){

            for (BasePoint root : node.getPoisOfRoot()) {
                ConfigPoint poi = root.asConfigPoint();
                boolean state = true;
                // Every poi is first marked ready, so an earlier result never lingers; only
                // ADD_ACCESSORY pois go on to the test.
                poi.ready = true;
                if (root.asConfigPoint().displayMode != ConfigPoint.DisplayMode.ADD_ACCESSORY) {
                    continue;
                }

                Vector3 position = root.getWorldPosition();
                Furniture2 parent = root.getParent();
                // The cast requires getInnerOBBs to return a HashMap.
                HashMap<Furniture2, OrientedBoundingBox> flatNodes = (HashMap<Furniture2, OrientedBoundingBox>) node.getInnerOBBs();

                // an accessory poi inside another part's volume is not ready
                for (Furniture2 flatNode : flatNodes.keySet()) {
                    // The box of the poi's own parent is skipped.
                    if (parent != flatNode && flatNodes.get(flatNode).containsPoint(position)) {
                        state = false;
                        break;
                    }
                }

                if (!state) {
                    root.asConfigPoint().ready = false;
                }
            }
        }
    }

    public final void updatePoiStates(Furniture2 root) {

        InnerArray<BasePoint> pois = root.getPoisOfRoot();
        boolean uiEnabled = this.isUiEnabled(root);

        for( BasePoint point : pois ){

            ConfigPoint config = point.asConfigPoint();

            // Stored pois are disabled and skipped when configuration is allowed and they do not
            // have exactly one anchor id, and copied pois when configuration is not allowed.
            // Example: a stored poi with anchors [a, b] is disabled when hasExtras holds.
            if ((config.stored && this.isConfigAllowed(root) && config.anchorIds.size() != 1) || (config.copied && !this.isConfigAllowed(root))) {
                config.enabled = false;
                config.autoPosition = false;
                continue;
            }

            // Otherwise both flags start from whether the UI is enabled for the root.
            config.enabled = uiEnabled;
            config.autoPosition = uiEnabled;

            boolean canPlace = config.canPlace();
            boolean matches = false;
            // matches holds for a non-stored poi whose parent has no tags, or whose parent's tags
            // or zones contain any of its anchor ids. Stored pois never match.
            if (!config.stored) {
                Furniture2 parent = config.getParent();
                if (parent.tags == null || GeometryUtils.containsAny(parent.tags, config.anchorIds, config.strictMatch) || GeometryUtils.containsAny(parent.zoneIds, config.anchorIds, config.strictMatch)) {
                    matches = true;
                }
            }


            // A poi with the UI off, or one that neither matches nor can be placed, is disabled
            // and hidden.
            if (!uiEnabled || !matches && !canPlace) {
                config.enabled = false;
                config.autoPosition = false;
                point.setPoiType(PoiState.POI_UNVISIBLE);
                continue;
            }

            // display mode ordinals as declared in UiSettings.UiMode
            if (config.isAnchored()) {
                Furniture2 anchorItem = config.anchorItem;
                // Anchored to an item with a valid model, the poi's display follows the UI mode.
                // Ordinal 1 stops auto-positioning. Ordinals 2 and 5 shade when the poi can be
                // placed and configuration is not allowed. Ordinal 3 configures on a match and
                // shades otherwise. Ordinal 4 configures only on a match.
                if (anchorItem.getExternalModelBB().isValid()) {
                    switch (this.getDisplayMode(root).ordinal()) {
                        case 1:
                            config.autoPosition = false;
                            break;
                        case 2:
                        case 5:
                            if (canPlace && !this.isConfigAllowed(root)) {
                                config.setDisplayMode(ConfigPoint.DisplayMode.SHADE);
                            } else {
                                config.autoPosition = false;
                            }
                            break;
                        case 3:
                            if (matches) {
                                config.setDisplayMode(ConfigPoint.DisplayMode.CONFIG);
                            } else {
                                config.setDisplayMode(ConfigPoint.DisplayMode.SHADE);
                            }
                            break;
                        case 4:
                            if (matches) {
                                config.setDisplayMode(ConfigPoint.DisplayMode.CONFIG);
                            } else {
                                config.autoPosition = false;
                            }
                            break;
                        default:
                            break;
                    }

                    // Interactive roots also set the anchor item's toolbar flags. ONLY_DELETE
                    // clears replace and the poi flag. Otherwise replace follows matches, and
                    // shade needs canPlace, failing which the poi flag is cleared.
                    if (this.isInteractive(root)) {
                        if (this.getToolbarPolicy(root) == UiSettings.ToolbarType.ONLY_DELETE) {
                            anchorItem.poiState.canReplace = false;
                            anchorItem.clearPoiFlag();
                        } else {
                            if (matches) {
                                anchorItem.poiState.canReplace = true;
                            } else {
                                anchorItem.poiState.canReplace = false;
                            }

                            if (canPlace) {
                                anchorItem.poiState.canShade = true;
                            } else {
                                anchorItem.clearPoiFlag();
                            }
                        }
                    }
                } else if (canPlace) {
                    config.setDisplayMode(ConfigPoint.DisplayMode.SHADE);
                    if (this.isInteractive(root)) {
                        switch (this.getDisplayMode(root).ordinal()) {
                            case 1:
                                config.autoPosition = false;
                                if (this.getToolbarPolicy(root) != UiSettings.ToolbarType.ONLY_DELETE) {
                                    point.getParent().poiState.canShade = true;
                                }
                                break;
                            case 2:
                            case 3:
                                point.getParent().clearPoiFlag();
                                break;
                            case 4:
                                config.autoPosition = false;
                                break;
                            default:
                                break;
                        }
                    } else {
                        int mode = this.getDisplayMode(root).ordinal();
                        if (mode == 1 || mode == 4) {
                            config.autoPosition = true;
                            config.setDisplayMode(ConfigPoint.DisplayMode.CONFIG);
                        }
                    }
                } else if (this.getDisplayMode(root) == UiSettings.UiMode.ONLY_SHADE_POI) {
                    config.autoPosition = false;
                } else {
                    config.setDisplayMode(ConfigPoint.DisplayMode.CONFIG);
                }
            } else {
                // Unanchored pois: modes 1 and 4 offer accessories on a match and stop
                // auto-positioning otherwise. Mode 3 offers accessories on a match and shades
                // otherwise. Modes 2 and 5 shade when the poi can be placed, and mode 5 stops
                // auto-positioning when it cannot.
                switch (this.getDisplayMode(root).ordinal()) {
                    case 1:
                    case 4:
                        if (matches) {
                            config.setDisplayMode(ConfigPoint.DisplayMode.ADD_ACCESSORY);
                        } else {
                            config.autoPosition = false;
                        }
                        break;
                    case 2:
                        if (canPlace) {
                            config.setDisplayMode(ConfigPoint.DisplayMode.SHADE);
                        }
                        break;
                    case 3:
                        if (matches) {
                            config.setDisplayMode(ConfigPoint.DisplayMode.ADD_ACCESSORY);
                        } else {
                            config.setDisplayMode(ConfigPoint.DisplayMode.SHADE);
                        }
                        break;
                    case 5:
                        if (canPlace) {
                            config.setDisplayMode(ConfigPoint.DisplayMode.SHADE);
                        } else {
                            config.autoPosition = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }


        // A sole enabled label is never auto-positioned, whatever the loop set.
        ConfigPoint sole = this.findSoleEnabledLabel(root);
        if (sole != null) {
            sole.autoPosition = false;
        }
    }

    @Override
    public void onPoiUpdated(ItemNode it) {
        // Root pois whose anchor ids list the item's code, under the item's parent id, are
        // attached to the item.
        this.attachPois(it.getRootParent(), it.code, it.getParent().furnitureId, it);
    }

    @Override
    public void onChildChanged(Furniture2 groupNode, ItemNode childNode, boolean visible) {

        String code = childNode.code;
        long parentId = childNode.getParent().furnitureId;
        // A parent id of -1 is replaced by the group's own id, and matching pois are attached with
        // no item.
        this.attachPois(groupNode, code, parentId == -1L ? groupNode.furnitureId : parentId, null);

        // The rest runs only while the current node is selected.
        if (this.currentNode != null && this.currentNode.isHiddenInTree()) {
            Furniture2 elem = groupNode.getRootParent();
            this.updatePoiStates(elem);
            this.updateAccessoryVisibility(elem);
            // A change elsewhere in the tree, neither the current node nor an ancestor of it,
            // refreshes the visible pois and the selection.
            if (childNode != this.currentNode && childNode.findByFurnitureId(this.currentNode.furnitureId) == null) {
                if (this.currentNode != null) {
                    this.replaceVisiblePois(this.isPoiOnly(elem) ? this.currentNode.getPoisOfRoot() : this.getNodePois());
                    this.updateCurrentSelection(false);
                }
            } else if (this.isUiEnabled(elem) && !visible) {
                this.selectGroup(groupNode.furnitureId, childNode.getParent() instanceof ItemNode ? parentId : -1L, true, false);
            } else {
                this.setSelectedPoi(null);
            }
        }
    }

    @Override
    public void onPause() {
        // Poi fades advance here by the frame's delta time, so they progress only while this
        // method is called.
        tweens.update(Gdx.graphics.getDeltaTime());
        if (hasNodeSelected() && isInteractive(currentNode)) {
            // The cast requires the scene camera to be a RenderContext2; the projected point
            // places the toolbar over the node.
            Vector32 p = ((RenderContext2) scene.camera).project(
                    currentNode.worldCenter.x, currentNode.worldCenter.y, currentNode.worldCenter.z
            );

            cursorPose = p;
            toolbar.setPosition(p.x, p.y);
        }

        // AR corner pointers are updated only while the room has objects and the object registry
        // is not visible.
        if (renderMode == RenderController.RenderMode.RENDER_MODE_AR && selectionContext.hasObjects() && !editor.objectRegistry.state.visible) {
            this.updateCornerPointers();
        }

    }

    @Override
    public void init() {
        // Builds the toolbar on the host's layer; toolbar stays null until this runs.
        ToolIcons host = this.uiHost;
        host.buttonIcons = new ButtonIcons(host.skin, this, host.style);
        host.buttonIcons.setTransform(true);
        host.layer.addActor(host.buttonIcons);
        this.toolbar = host.buttonIcons;
    }

    @Override
    public void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> loadedPoiMap) {
        // Each loaded root first gets fresh poi states and accessory readiness.
        for (Map.Entry<Furniture2, InnerArray<ItemNode>> entry : loadedPoiMap.entrySet()) {
            Furniture2 target = entry.getKey();
            InnerArray<ItemNode> visiblePois = entry.getValue();

            this.updatePoiStates(target);
            this.updateAccessoryVisibility(target);
            if (this.hasNodeSelected()) {

                // Picks the item with the lowest index2, so the list must not be empty, since
                // get(0) is read first. Example: index2 values 4, 2 and 7 pick the item with 2.
                ItemNode selectedPoi = visiblePois.get(0);

                for (ItemNode option : visiblePois) {
                    if (option.index2 < selectedPoi.index2) {
                        selectedPoi = option;
                    }
                }

                // In a grouped root that is not poi-only, the item's anchor parent is used when it
                // has one.
                if (!this.isPoiOnly(target) && selectedPoi.getRootParent().options.grouped) {
                    Furniture2 movable = selectedPoi.asMovable();
                    if (movable.getAnchorParent() != null) {
                        selectedPoi = movable.getAnchorParent();
                    }
                }

                // With the UI enabled, poi-only nodes are refocused, centring only with FULL
                // smoothing. ONLY_DELETE sets the toolbar to FREE. Otherwise the toolbar switches
                // to REPLACE, and the picked item is focused when its root flag is set.
                if (this.isUiEnabled(this.currentNode)) {
                    if (this.currentNode != null && this.isPoiOnly(this.currentNode)) {
                        TrackballController orbitManipulator = editor.sceneHolder.orbitManipulator;
                        this.focusNode(this.currentNode, null, null, false, (orbitManipulator != null ? orbitManipulator.animator.smoothing : CameraController.SmoothingLevel.NONE) == CameraController.SmoothingLevel.FULL);
                    } else if (this.getToolbarPolicy(this.currentNode) == UiSettings.ToolbarType.ONLY_DELETE) {
                        this.toolbar.setMode(ButtonIcons.ToolbarMode.FREE);
                    } else {
                        // For a hidden item whose parent has an anchor parent, that anchor
                        // parent's debug flag is cleared. The toolbar flags are also refreshed
                        // when an interactive root has an anchored poi selected.
                        if (!selectedPoi.visible && selectedPoi.getParent().getAnchorParent() != null) {
                            selectedPoi.getParent().getAnchorParent().clearDebugFlag();
                            if (this.isInteractive(target) && this.selectedPoi != null && this.selectedPoi.asConfigPoint().isAnchored()) {
                                this.toolbar.setFlags(this.currentNode.poiState);
                                this.toolbar.refresh();
                            }
                        }

                        this.toolbar.setMode(ButtonIcons.ToolbarMode.REPLACE);
                        if (selectedPoi.root) {
                            this.focusNode(target, selectedPoi, null, false, true);
                        }
                    }
                } else if (this.selectedPoi != null) {
                    if (this.selectedPoi.asConfigPoint().isAnchored()) {
                        this.focusNode(selectedPoi.getRootParent(), this.selectedPoi.asConfigPoint().anchorItem, null, false, false);
                    } else {
                        this.focusNode(selectedPoi.getRootParent(), selectedPoi.getParent() instanceof ItemNode ? (ItemNode) selectedPoi.getParent() : null, null, false, false);
                    }
                }
            }
        }

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onRender() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }
    //endregion

    //region INTERNAL_METHODS

    /**
     * Clear selection.
     */
    public final void clearSelection() {
        // Only the node, the zone and the visible list are dropped; the selected poi and the
        // node's hidden or flagged marks stay.
        this.currentNode = null;
        this.selectedZone = null;
        this.visiblePois.clear();
    }

    /**
     * Gets display mode.
     *
     * @param root the root
     * @return the display mode
     */
    public UiSettings.UiMode getDisplayMode(Furniture2 root) {
        // settings wins when it is set; otherwise the root's label style is used, which requires a
        // non-null root.
        return this.settings == null ? root.options.labelStyle.uiMode : this.settings.uiMode;
    }

    public final void collectHits(Ray ray, BasePoint poi, Map<Furniture2, OrientedBoundingBox> boxes) {
        // The map is cleared on each call, so it describes one poi at a time.
        this.hitsByDistance.clear();
        Vector3 intersection = new Vector3();

        for (OrientedBoundingBox box : boxes.values()) {
            if (box.intersectsRay(ray, intersection)) {
                // Every box hit stores the current node, whichever part the box belongs to.
                this.hitsByDistance.put(ray.origin.dst(intersection), this.currentNode);
            }
        }

        // The poi is recorded 10 units nearer than it is, so a surface it sits on does not hide
        // it. A poi at 200 gets key 190 and beats a hit at 195, but loses to one at 150.
        this.hitsByDistance.put(ray.origin.dst(poi.getWorldPosition()) - 10.0F, poi);
        this.hitsByDistance.remove(-1.0F);
    }

    public final InnerArray<BasePoint> getNodePois() {
        // In ALL_POI mode, a node with a parent also shows the parent's poi for it, and the cast
        // then requires the node to be an ItemNode. That poi is added to the list that getPoiList
        // returned.
        InnerArray<BasePoint> pois = this.currentNode.getPoiList();
        if (this.getDisplayMode(this.currentNode) == UiSettings.UiMode.ALL_POI && this.currentNode.getParent() != null) {
            ConfigPoint accessory = this.currentNode.getParent().findPoiFor((ItemNode) this.currentNode);
            if (accessory != null) {
                pois.add(accessory);
            }
        }

        return pois;
    }

    /**
     * Gets toolbar policy.
     *
     * @param root the root
     * @return the toolbar policy
     */
    public UiSettings.ToolbarType getToolbarPolicy(Furniture2 root) {
        // settings wins; without it, a null root defaults to HORIZONTAL.
        return this.settings == null ? (root == null ? UiSettings.ToolbarType.HORIZONTAL : root.options.labelStyle.toolbarType) : this.settings.toolbarType;
    }

    /**
     * Finds the only enabled poi of a root node.
     *
     * @param root the root
     * @return the poi, or null when there is none or more than one
     */
    public final ConfigPoint findSoleEnabledLabel(Furniture2 root) {
        boolean expanded;
        ConfigPoint output = null;
        // Only non-item roots that show labels can have a sole label.
        if (root != null && !(root instanceof ItemNode) && root.options.showLabels) {
            // With a usable toolbar, an anchored poi whose item offers more than one action does
            // not count as a sole label.
            if (this.isInteractive(root) && this.getToolbarPolicy(root) != UiSettings.ToolbarType.ONLY_DELETE) {
                expanded = true;
            } else {
                expanded = false;
            }

            InnerArray<BasePoint> pois = root.getPoisOfRoot();

            for (BasePoint basePoint : pois) {
                ConfigPoint config = basePoint.asConfigPoint();
                if (config != null && config.enabled) {
                    // A second enabled poi means there is no sole one.
                    if (output != null) {
                        output = null;
                        break;
                    }


                    if (expanded && config.isAnchored()) {
                        ToolbarFlags flags = config.anchorItem.poiState;
                        // Counts the actions offered: canReplace together with canShade gives 2,
                        // which rejects the poi.
                        int objCount = flags.canAdd ? 1 : 0;

                        if (flags.canReplace) {
                            ++objCount;
                        }

                        if (flags.canShade) {
                            ++objCount;
                        }

                        if (flags.canDelete) {
                            ++objCount;
                        }

                        if (objCount > 1) {
                            output = null;
                            break;
                        }
                    }

                    output = basePoint.asConfigPoint();
                }

            }
        }

        return output;
    }

    /**
     * Is ui enabled boolean.
     *
     * @param root the root
     * @return the boolean
     */
    public boolean isUiEnabled(Furniture2 root) {
        // settings wins; without it, a null root counts as disabled.
        return this.settings == null ? root != null && root.options.labelStyle.uiMode != UiSettings.UiMode.NO_UI : this.settings.uiMode != UiSettings.UiMode.NO_UI;
    }

    /**
     * Is interactive boolean.
     *
     * @param root the root
     * @return the boolean
     */
    public boolean isInteractive(Furniture2 root) {
        // Same rule as isUiEnabled, based on hasToolbar.
        return this.settings == null ? root != null && root.options.labelStyle.hasToolbar() : this.settings.hasToolbar();
    }

    /**
     * Sets node selected.
     *
     * @param selectedNode the selected node
     * @param invokePoi    the invoke poi
     */
    public void setNodeSelected(Furniture2 selectedNode, boolean invokePoi) {
        // With invokePoi true, a selected node is deselected: the poi is cleared, the toolbar
        // closes, the root is unhidden and its pois fade to 0 over half a second, and the current
        // selection is dropped if it is this node.
        if (invokePoi && selectedNode != null && selectedNode.isHiddenInTree()) {
            if (this.isUiEnabled(selectedNode)) {
                this.setSelectedPoi(null);
                selectedNode.clearSelection();
                this.toolbar.setOpen(false);
                if (this.currentNode == selectedNode) {
                    this.clearSelection();
                }

                selectedNode.getRootParent().setHidden(false);
                Timeline timeline = Timeline.createParallel();
                InnerArray<BasePoint> pois = selectedNode.getPoisOfRoot();
                for (BasePoint poi : pois) {
                    timeline.push(Tween.to(poi, 0, 0.5F).target(0.0F));
                }

                timeline.start(this.tweens);

            }
        } else if (!invokePoi && selectedNode != null && selectedNode.flagged) {
            this.setSelectedPoi(null);
            InnerArray<BasePoint> pois = selectedNode.getAllPoisOfRoot();
            selectedNode.flagged = false;
            if (this.currentNode == selectedNode) {
                this.clearSelection();
            }

            if (pois.size >= 0) {
                Timeline timeline = Timeline.createParallel();

                for (BasePoint poi : pois) {
                    Vector2 screenPos = poi.screenPosCopy;
                    poi.projectedPos.set(screenPos);
                    if (poi.getVisibility()) {
                        timeline.push(Tween.to(poi, 0, 0.5F).target(0.0F));
                    }
                }

                timeline.start(this.tweens);
            }

            if (this.selectionContext.floorManager.selection.selected.contains(selectedNode)) {
                selectedNode.select();
            }
        }

    }

    /**
     * Is poi only boolean.
     *
     * @param root the root
     * @return the boolean
     */
    public boolean isPoiOnly(Furniture2 root) {
        UiSettings settings = this.settings;
        if (settings == null && root != null) {
            settings = root.options.labelStyle;
        }

        if (settings != null && !this.isInteractive(root)) {

            // A root is poi-only when it is non-interactive and uses one of these three poi UI
            // modes; an interactive root never is.
            return settings.uiMode == UiSettings.UiMode.ALL_POI || settings.uiMode == UiSettings.UiMode.ONLY_ACCESSORY_POI || settings.uiMode == UiSettings.UiMode.ONLY_SHADE_POI;
        } else {
            return false;
        }

    }

    public boolean hasNodeSelected() {
        // A node counts as selected while it is hidden in the tree.
        return this.currentNode != null && this.currentNode.isHiddenInTree();
    }

    /**
     * Is node expanded boolean.
     *
     * @return the boolean
     */
    public boolean isNodeExpanded() {
        // showDimensions flags the node it measures, and this tests that flag.
        return this.currentNode != null && this.currentNode.flagged;
    }

    /**
     * Is config allowed boolean.
     *
     * @param root the root
     * @return the boolean
     */
    public boolean isConfigAllowed(Furniture2 root) {
        // Requires a non-null root when settings is null.
        return this.settings == null ? root.options.labelStyle.hasExtras : this.settings.hasExtras;
    }
    //endregion


    /**
     * Whether the tools show their floor grid while an object is dragged; set by SetShowGridCommand.
     */
    public boolean showGrid = true;

    /**
     * Brings the points of interest up to date with the scene after a load: the states and
     * accessory visibility of every placed furniture, the room included, and the points shown for
     * the current node.
     */
    public void refresh() {
        // The room object is handled apart from the list of placed furniture.
        final RoomController scene = this.selectionContext;
        for (final Furniture2 root : scene.roomObjects) {
            this.updatePoiStates(root);
            this.updateAccessoryVisibility(root);
        }
        if (scene.roomObject != null) {
            this.updatePoiStates(scene.roomObject);
            this.updateAccessoryVisibility(scene.roomObject);
        }
        // Without a current node the visible list is left as it is.
        if (this.currentNode != null) {
            this.replaceVisiblePois(this.getNodePois());
        }
    }

    /**
     * Stops the camera animation that is running, if any, where it is.
     */
    public void stopAnimation() {
        // Unlike resetViewer, which calls the animator's finish only in viewer mode, this kills
        // the animator's tweens in any render mode.
        final CameraInputController holder = this.editor.sceneHolder;
        if (holder != null && holder.orbitManipulator != null && holder.orbitManipulator.animator != null) {
            holder.orbitManipulator.animator.tweens.killAll();
        }
    }

    /**
     * Shows or hides the information points of one furniture, found by its id; with refresh, the
     * points of the scene are brought up to date afterwards.
     */
    public void setPoiInfo(final long furnitureId, final boolean enabled, final boolean refresh) {
        final Furniture2 furniture = this.selectionContext.findObjectById(furnitureId);
        // An unknown id leaves everything unchanged, and the refresh is skipped too.
        if (furniture == null) {
            return;
        }
        // Every info point the visitor reaches is shown or hidden; other kinds of points are left
        // alone.
        furniture.accept(new app.ui.picking.ObjVisitor() {
            @Override
            public void visitInfoPoint(final InfoPointObj point) {
                if (enabled) {
                    point.show();
                } else {
                    point.hide();
                }
            }
        });
        if (refresh) {
            this.refresh();
        }
    }
}
