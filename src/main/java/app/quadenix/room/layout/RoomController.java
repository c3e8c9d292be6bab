package app.quadenix.room.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D.Orientation;

import engine.collections.InnerArray;
import app.render.shader.wrapper.RenderContext2.RayConfig;
import app.render.shader.wrapper.RenderContext2.IntersectionMode;
import app.render.scene.RenderSettings;
import app.subject.ValueSubject;
import collision.obb.OrientedBoundingBox;
import collision.obb.SpatialIndex;
import app.ui.picking.GeometryUtils;
import app.ui.picking.errors.NoFreeSpaceException;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.flooring.poi.SelectionGroupObj;
import app.cupboard.ComposedFurniture;
import app.scene.measure.MeasureOverlay;
import app.scene.measure.MeasureStyle;
import app.ui.render.RenderController.RenderMode;
import app.ui.toolbar.ClickCycleHandler;
import app.ui.selection.ActivationHandler;
import app.ui.selection.PoiClickHandler;
import app.ui.selection.PoiSelectionHandler;
import app.ui.selection.SelectionManager;
import app.ui.selection.SelectionSet;
import app.animation.tween.CameraInputController;
import app.animation.tween.CameraFraming;
import app.scene.tool.ObjectMover;
import app.scene.tool.ObjectTool;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

/** Manages the 3D scene containing objects rendered and interacted with. */
public class RoomController implements PickListener, Disposable {

  static final Color backPlaneColor = new Color(1, 1, 1, .4f);
  static final Color selectionColor = new Color(1.0f, .2f, .1f, 1.0f);

  public RoomHost host;

  public OrientedBoundingBox selectionBox;
  public SelectionSet objectStore;
  public boolean centerOnEmpty;
  /** The room object of the scene, or {@code null}. */
  public Furniture2 roomObject;

  public ObjectMover mover;
  /** The tool the scene's placement works with, set by the engine when it makes its tools. */
  public ObjectTool activePanel;
  /** Dimensions of the room in world space. */
  public final Vector2 roomSize = new Vector2();
  public final CameraInputController scene;
  public final PoiClickHandler wallManager;
  public SelectionManager floorManager;
  public ActivationHandler ceilingManager;

  public final SpatialIndex spatialIndex;
  /** Objects of the scene, excluding the room. */
  public final InnerArray<Furniture2> roomObjects;
  /** All objects added to the scene, room included. */
  public final Array<BasicObj> basicObjs;

  public ValueSubject<Snapshot> history;

  public final ClickCycleHandler shapeCache;
  public final SelectionGroupObj placer;

  public final MeasureOverlay placement;

  public final PoiSelectionHandler layout;

  public RoomController(CameraInputController scene) {
    this.scene = scene;
    wallManager = new PoiClickHandler();
    floorManager = new SelectionManager();
    objectStore = floorManager.selection;
    ceilingManager = new ActivationHandler();
    spatialIndex = new SpatialIndex();
    roomObjects = new InnerArray<>(16);
    basicObjs = new Array<>();
    history = new ValueSubject<>();
    shapeCache = new ClickCycleHandler();
    placer = new SelectionGroupObj(null, roomObjects);
    placement = new MeasureOverlay(null, scene, MeasureStyle.plainStyle);
    layout = new PoiSelectionHandler(placement);
    layout.active = false;
  }

  /**
   * Sets the base offset of a furniture to the bottom of its bounding box, along the axis of its
   * support (floor or wall).
   *
   * @param furniture The furniture to set the base offset for.
   */
  public void setOffsetFromBounds(Furniture2 furniture) {
    final OrientedBoundingBox boundingBox = furniture.getObjectBoundingBox();
    // An invalid box leaves the previous base offset unchanged.
    if (boundingBox.isValid()) {
      // The center is taken to world space and the position subtracted again, so the stored offset
      // is relative to the furniture position.
      final Vector3 bboxCenter =
          new Vector3().set(boundingBox.center).add(furniture.getPosition()); // in world space
      switch (furniture.orientation) {
        case floor:
        case floor_and_wall:
          furniture.setOffsetBasePos(
              Vector3.Y.cpy().scl(-boundingBox.dimensions.y / 2).add(bboxCenter).sub(furniture.getPosition()));
          break;

        case wall:
          furniture.setOffsetBasePos(
              Vector3.Z.cpy().scl(-boundingBox.dimensions.z / 2).add(bboxCenter).sub(furniture.getPosition()));
          break;
        default:
          break;
      }
    }
  }

  public void translateObjects(Vector3 position) {
    final Vector3 bounds = new Vector3();
    bounds.set(this.getObjectsBounds().center);
    final Vector3 offset = position.cpy().sub(bounds);
    // Flattening y moves objects only across the floor plane, keeping their heights.
    offset.y = 0;
    for (Furniture2 it : this.roomObjects) {
      it.setPosition(offset.x, offset.y, offset.z, true);
    }
    this.recordSnapshot(roomObjects);
  }

  /**
   * Moves the given objects together so the centre of their bounds lies on the origin across the
   * floor plane, keeping their heights, and records the new positions.
   */
  public void centerObjects(final InnerArray<Furniture2> objects) {
    final OrientedBoundingBox bounds = new OrientedBoundingBox();
    bounds.reset();
    for (Furniture2 it : objects) {
      bounds.include(it.getWorldBoundingBox());
    }
    if (!bounds.isValid()) return;
    final Vector3 offset = new Vector3(bounds.center).scl(-1);
    offset.y = 0;
    for (Furniture2 it : objects) {
      it.setPosition(offset.x, offset.y, offset.z, true);
    }
    this.recordSnapshot(objects);
  }

  /**
   * Pushes object along z until the back face of its box (otherBox) lies on the back face of box,
   * the room's back wall, and returns the move applied.
   */
  public Vector3 resolveOverlap(
      final Furniture2 object, final OrientedBoundingBox otherBox, final OrientedBoundingBox box) {
    final Vector3 delta =
        new Vector3(0, 0, box.getFaceCenterNegZ().z - otherBox.getFaceCenterNegZ().z);
    object.setPosition(delta.x, delta.y, delta.z, true);
    return delta;
  }

  /**
   * Refreshes the root furniture of an updated item: bounds, base offset, connection positions and
   * selection display.
   *
   * @param object Updated item.
   */
  @Override public void onPoiUpdated(ItemNode object) {
    final Furniture2 furniture = object.getRootParent();
    furniture.resetBounding();

    setOffsetFromBounds(furniture);
    furniture.computePosToCn(furniture.orientation);
    object.updateBounds();

    if (RenderSettings.renderMode == RenderSettings.RenderMode.BOX_MODE) {
      furniture.updateSelectionBox();
    } else if (!furniture.isHiddenInTree()) {
      furniture.refreshSelection();
    }
  }

  /** Regenerate the selection box used by the transform manager. */
  public void rebuildSelectionBox() {
    if (selectionBox == null) {
      selectionBox = new OrientedBoundingBox();
    }

    selectionBox.reset();

    for (Furniture2 selected : objectStore.selected) {
      selectionBox.include(selected.getWorldBoundingBox());
    }
  }

  @Override public void dispose() {
    if (floorManager != null) {
      floorManager.dispose();
    }

    if (wallManager != null) {
      wallManager.dispose();
    }
    if (ceilingManager != null) {
      ceilingManager.dispose();
    }

    floorManager = null;
    ceilingManager = null;

    for (Furniture2 furniture : roomObjects) {
      furniture.remove();
    }

    roomObjects.clear();
    for (BasicObj obj : basicObjs) {
      obj.remove();
    }
    basicObjs.clear();
    if (history != null) {
      history.dispose();
    }
    history = null;

    placement.remove();
  }

  @Override public void onObjectHovered(BasicObj object) {
    if (object == null) {
      return;
    }
    basicObjs.add(object);
    try {
      // Objects that are not Furniture2 are only tracked in basicObjs.
      Furniture2 furniture = (Furniture2) object;
      setOffsetFromBounds(furniture);
      // A room is kept separately and never enters roomObjects.
      if (furniture.isARoom()) {
        roomObject = furniture;
      } else {
        roomObjects.add(furniture);
      }
      furniture.computePosToCn(furniture.orientation);
      furniture.updateBounds();
    } catch (ClassCastException error) {
      // Not a 3D object.
    }
  }

  @Override public void onObjectRemoved(final BasicObj object) {
    basicObjs.removeValue(object, true);
    try {
      final Furniture2 furniture = (Furniture2) object;
      // When the object is not selected, or two or fewer objects remain, it is removed from the
      // store directly; otherwise it is dropped from the floor manager selection and the manager
      // refreshes.
      if (!objectStore.contains(furniture) || roomObjects.size <= 2) {
        objectStore.remove(furniture);
      } else {
        floorManager.selection.remove(furniture);
        floorManager.saveSnapshot();
      }
      if (furniture != null) {
        if (furniture.isARoom()) {
          roomObject = null;
        } else {
          roomObjects.remove(furniture);
        }
      }
    } catch (ClassCastException error) {
      // Not a 3D object
    }
    object.remove();
  }

  @Override
  public void onChildChanged(Furniture2 rawParent, ItemNode root, boolean found) {
    rawParent.getRootParent().resetBounding();
    setOffsetFromBounds(rawParent);
    rawParent.computePosToCn(rawParent.orientation);
  }

  @Override
  public void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> poisMap) {

  }

  /**
   * Calculates the center of a selection of models.
   */
  public Vector3 averageCenter(Vector3 center) {
    // Resets the caller's vector so the result does not add onto old contents. An empty selection
    // divides by zero and gives NaN or infinite components.
    if (!center.isZero()) {
      center.set(0, 0, 0);
    }
    for (int i = 0; i < objectStore.selected.size; i++) {
      final Furniture2 selected = objectStore.selected.get(i);
      center.add(selected.getCenteredPos());
    }
    return center.scl(1 / (float) objectStore.selected.size);
  }

  /**
   * Generically determines an unoccupied position for objects along the room floor.
   *
   * @param from The list of objects to position
   * @param selectedAnchorPos The proposed position for the transformed objects.
   * @param onRoom Indicates when a room is placed in the scene.
   */
  @SneakyThrows
  public final Vector3 findFreePosition(
      final InnerArray<Furniture2> from,
      final boolean onRoom,
      final Vector3 selectedAnchorPos) {
    // We position the object in the occupied space corresponding as closely as possible to the
    // starting point.

    final OrientedBoundingBox selectionOffset = new OrientedBoundingBox();
    for (Furniture2 object : from) {
      selectionOffset.include(object.getWorldBoundingBox());
    }
    if (!selectionOffset.isValid()) return new Vector3();

    final Vector3 anchorPos = selectedAnchorPos.cpy();

    // Tracks maximum spiral radius (varies based on furniture).
    float maxRadius = 500000;
    // Combined orientation of the selected objects.
    Orientation nextOrientation = null;
    // We track the possible orientations of the selected objects.
    for (Furniture2 object : from) {
      switch (object.orientation) {
        case wall:
          if (nextOrientation == null) {
            nextOrientation = Orientation.wall;
          } else if (nextOrientation == Orientation.floor) {
            // Sets as a dual support object.
            nextOrientation = Orientation.floor_and_wall;
          }
          break;
        case floor_and_wall:
          nextOrientation = Orientation.floor_and_wall;
          break;
        case floor:
          if (nextOrientation == null) {
            nextOrientation = Orientation.floor;
          } else if (nextOrientation == Orientation.wall) {
            nextOrientation = Orientation.floor_and_wall;
          }
          break;
      }
    }

    OrientedBoundingBox roomOffset = null;
    if (onRoom) {
      // Adjusts the offset anchor point to instantiate the object nestled into the floor, sides, or
      // alcoves.
      roomOffset = roomObject.getObjectBoundingBox();
      switch (nextOrientation) {
        case floor:
          roomOffset.getCenter(anchorPos).y = 0;
          maxRadius =
              (Math.max(roomOffset.dimensions.x, roomOffset.dimensions.z));
          break;
        case wall:
          roomOffset.getCenter(anchorPos);
          snapToFloor(anchorPos, roomOffset);
          maxRadius =
              (Math.max(roomOffset.dimensions.x, roomOffset.dimensions.y));
          break;
        case floor_and_wall:
          roomOffset.getCenter(anchorPos);
          final Ray ray = new Ray(anchorPos, Vector3.Z.cpy().scl(-1));
          final RayConfig result =
              roomObject.intersect(ray, IntersectionMode.TRIANGLE_INTERSECTION);
          // The cast along -Z puts the anchor against the room geometry behind it; without a hit,
          // z falls back to 0.
          if (result.isEnabled()) {
            anchorPos.set(result.position.x, result.position.y, result.position.z);
          } else {
            anchorPos.z = 0;
          }

          anchorPos.y = 0;

          maxRadius = (roomOffset.dimensions.x);
          break;
      }
    }

    // Verifies that the selected objects are pushed sufficiently into the room to be articulated
    // within its walls.
    switch (nextOrientation) {
      case floor:
        Vector3 center = selectionOffset.center;
        float floorDistance = center.y - selectionOffset.dimensions.y / 2f;

        if (floorDistance < 0) {
          anchorPos.add(0, -floorDistance, 0);
        }
        break;

      case wall:
        center = selectionOffset.center;
        floorDistance = center.z - selectionOffset.dimensions.z / 2f;
        // Same push for wall objects, along +Z away from the wall plane.
        if (floorDistance < 0) {
          anchorPos.add(0, 0, -floorDistance);
        }
        break;
      case floor_and_wall:
        center = selectionOffset.center;
        floorDistance = center.y - selectionOffset.dimensions.y / 2f;
        final float yDistance =
            center.z - selectionOffset.dimensions.z / 2f;
        if (floorDistance < 0) {
          anchorPos.add(0, -floorDistance, 0);
        }
        if (yDistance < 0) {
          anchorPos.add(0, 0, -yDistance);
        }
        break;
    }

    // Target radius for placement.
    float objectSize = 1000;
    switch (nextOrientation) {
      case wall:
        objectSize = Math.min(selectionOffset.dimensions.x, selectionOffset.dimensions.y);
        break;
      case floor:
        objectSize = Math.min(selectionOffset.dimensions.x, selectionOffset.dimensions.z);
        break;
      case floor_and_wall:
        objectSize = selectionOffset.dimensions.x;
        break;
    }

    // The extra unit keeps the spiral step above zero for flat selections, so laps never divide by
    // zero.
    objectSize += 1;
    // Prepare for circular spiral for finding a place in the room.
    boolean collision;

    collision = true;

    // Bounding boxes of the other objects of the scene.
    final Array<OrientedBoundingBox> boundingAreas = new Array<>(roomObjects.size);

    for (Furniture2 whole : roomObjects) {
      if (!whole.isARoom() && !from.contains(whole)) {
        boundingAreas.add(whole.getWorldBoundingBox());
      }
    }
    final Matrix4 tr = new Matrix4();

    tr.setToTranslation(anchorPos);

    // Include this spot.
    selectionOffset.transformBy(tr);

    // Already correct?
    if (boundingAreas.size > 0) {
      for (OrientedBoundingBox region : boundingAreas) {
        collision = region.intersects(selectionOffset, false);

        if (collision) {
          break;
        }
      }
    } else {
      collision = false;
    }

    // With a room, a box that does not intersect the room bounds is outside it, so that also
    // counts as a collision.
    if (collision == false && roomOffset != null) {
      // Check wall 'collisions'
      collision = (roomOffset.intersects(selectionOffset) == false);
    }

    if (collision == false) {
      return anchorPos;
    }

    // Remove this spot from the selection.
    selectionOffset.transformBy(tr.inv());

    // Lap count bounds the spiral radius by maxRadius; for example maxRadius 4000 and objectSize
    // 501 give 3 laps on floor or wall, 7 for floor_and_wall, which only steps along x and needs
    // no halving.
    int laps = (int) (nextOrientation == Orientation.floor_and_wall
        ? maxRadius / objectSize
        : maxRadius / (2 * objectSize));
    final Vector3 testPos = new Vector3();
    // Spiral search: lap i tests (i + 1) * 8 evenly spaced points on a circle of radius (i + 1) *
    // objectSize around the anchor, so denser rings farther out; the loop stops as soon as a lap
    // finds a free spot.
    for (int i = 0; collision && i < laps; i++) {
      final float r = (i + 1) * objectSize;
      final int iterations = (i + 1) * 8;
      final double theta = 2 * Math.PI / iterations;
      // Cleared once the current orientation has no more positions to try on this lap.
      boolean searching = true;
      for (int j = 0; searching && j < iterations; j++) {
        switch (nextOrientation) {
          case floor:
            testPos.set(r * (float) Math.cos(
                theta * j), 0, r * (float) Math.sin(theta * j)).add(anchorPos);
            break;
          case wall:
            testPos.set(r * (float) Math.cos(theta * j), r * (float) Math.sin(theta * j),
                0).add(anchorPos);
            final float tmpExtent = selectionOffset.dimensions.y / 2f;
            // Without a room, wall objects are kept so their lower edge stays at least 1200 units
            // above zero.
            if (!onRoom && (testPos.y - (tmpExtent + 1200) < 0)) {
              testPos.y = tmpExtent + 1200;
            }
            break;
          case floor_and_wall:
            // Only tries both sides along the x axis.
            if (j > 1) {
              searching = false;
            } else {
              testPos.set(r * (j == 1 ? -1 : 1), 0, 0).add(anchorPos);
            }
            break;
        }

        if (searching) {
          tr.setToTranslation(testPos); // Adjust for position in the entire simulation.
          selectionOffset.transformBy(tr);

          if (boundingAreas.isEmpty() == false) {
            for (OrientedBoundingBox bb : boundingAreas) {
              collision = bb.intersects(selectionOffset, false);

              if (collision) {
                break;
              }
            }
          } else {
            collision = false;
          }


          if (collision == false && roomOffset != null) {
            // Check wall 'collisions'
            collision = (roomOffset.intersects(selectionOffset) == false);
          }

          if (collision == false) {
            return testPos;
          } else {
            selectionOffset.transformBy(tr.inv()); // Remove for potential position.
          }
        }
      }
    }

    // Reached only when every lap found a collision; @SneakyThrows lets the checked exception pass
    // through undeclared.
    throw new NoFreeSpaceException(from.get(0));
  }

  public boolean isPlacementValid() {
    final MeasureOverlay placement = this.placement;
    if (placement != null) {
      final ComposedObj model = placement.target;
      if (model != null
          && !GeometryUtils.hasZeroComponent(new Vector3().set(model.getObjectBoundingBox().dimensions))) {
        return true;
      }
      return placement.boundingBox.isValid() && !GeometryUtils.hasZeroComponent(placement.boxCenter);
    }
    return false;
  }

  public InnerArray<Furniture2> copyObjects() {
    final InnerArray<Furniture2> objects = new InnerArray<>(16);
    objects.addAll(roomObjects);

    if (hasRoom()) {
      objects.add(roomObject);
    }

    return objects;
  }

  /** Bounds of all objects of the scene, room included. */
  public OrientedBoundingBox getObjectsBounds() {
    final OrientedBoundingBox bounds = new OrientedBoundingBox();
    bounds.reset();
    for (BasicObj obj : basicObjs) {
      bounds.include(obj.getWorldBoundingBox());
    }
    return bounds;
  }

  /** Bounds of all objects of the scene, room excluded. */
  public OrientedBoundingBox getFurnitureBounds() {
    final OrientedBoundingBox bounds = new OrientedBoundingBox();
    bounds.reset();
    for (BasicObj obj : basicObjs) {
      if (!obj.isARoom()) {
        bounds.include(obj.getWorldBoundingBox());
      }
    }
    return bounds;
  }

  /** Axis aligned bounds of all objects of the scene, room excluded. */
  public BoundingBox getFurnitureBoundingBox() {
    final BoundingBox box = new BoundingBox();
    box.inf();
    for (BasicObj obj : basicObjs) {
      if (!obj.isARoom()) {
        box.ext(obj.getWorldBoundingBox().getBoundingBox());
      }
    }
    return box;
  }

  public Furniture2 findObjectById(final long objectId) {
    // -1 selects the first non-room object when there is one; otherwise the search goes on by id.
    if (objectId == -1) {
      if (roomObjects.size > 0) {
        return roomObjects.get(0);
      }
    }

    for (Furniture2 object : roomObjects) {
      if (object.furnitureId == objectId) {
        return object;
      }
    }

    if (roomObject != null && roomObject.furnitureId == objectId) {
      return roomObject;
    }

    return null;
  }

  public void placeObjects(final InnerArray<Furniture2> from) {

    // The first placement into an empty scene goes to the origin when centerOnEmpty is set,
    // without a free-space search.
    if (centerOnEmpty && roomObjects.size == 0) {
      for (Furniture2 object : from) {
        object.setPosition(0, 0, 0, false);
      }
    } else {
      final Vector3 freePosition = findFreePosition(from, hasRoom(), new Vector3());

      this.mover.moveTo(from, freePosition, false);
    }
  }

  public boolean hasObjects() {
    return !roomObjects.isEmpty();
  }

  public boolean hasRoom() {
    return roomObject != null;
  }

  public boolean hasSingleObject() {
    return roomObjects.size == 1;
  }

  /**
   * Records the positions and rotations of {@code placementObjects} as a history entry, then
   * updates the host view.
   */
  public void recordSnapshot(final InnerArray<Furniture2> placementObjects) {
    final HashMap<Long, Model3D.Transform> saveMap = new HashMap<>();
    // An empty list publishes no history entry, but the host view is still updated.
    if (placementObjects.size > 0) {
      for (Furniture2 object : placementObjects) {
        saveMap.put(object.furnitureId, new Model3D.Transform(object.getPosition(), object.getRotation()));
      }
      final ValueSubject<Snapshot> history = this.history;
      final Snapshot snapshot = history.value = new Snapshot(saveMap, -1);
      history.hasValue = true;
      history.emit(snapshot);
    }
    // Assumes host is a CameraFraming; any other host throws ClassCastException.
    final CameraFraming view = (CameraFraming) host;
    view.frameBoundingBox(view.sceneState.getFurnitureBounds());
  }

  public void alignToRoomEdge() {
    // Applies only to a single object with no room; roomSize then stands in for the room border.
    if (roomObjects.size == 1 && !hasRoom()) {
      // Move object to room corner.
      final Furniture2 roomObject = roomObjects.get(0);
      roomObject.setPosition(0, 0, 0, false);

      final Vector3 anchorPos = new Vector3();
      // Fetches anchor for the target object: ordinals 1 to 8 go around the room border.
      switch (roomObject.options.markerCenter.ordinal()) {
        case 1:
          anchorPos.set(0, 0, -roomSize.y / 2f);
          break;
        case 2:
          anchorPos.set(roomSize.x / 2f, 0, -roomSize.y / 2f);
          break;
        case 3:
          anchorPos.set(roomSize.x / 2f, 0, 0);
          break;
        case 4:
          anchorPos.set(roomSize.x / 2f, 0, roomSize.y / 2f);
          break;
        case 5:
          anchorPos.set(0, 0, (roomSize.y / 2f));
          break;
        case 6:
          anchorPos.set(-roomSize.x / 2f, 0, roomSize.y / 2f);
          break;
        case 7:
          anchorPos.set(-roomSize.x / 2f, 0, 0);
          break;
        case 8:
          anchorPos.set(-roomSize.x / 2f, 0, -roomSize.y / 2f);
          break;
        default:
          break;
      }

      // Dimensions of the bounding box with respect to the world origin.
      final OrientedBoundingBox bb = roomObject.getWorldBoundingBox();

      final Vector3 groupCenter = new Vector3().set(bb.center);
      final Vector3 groupDimensions = bb.getDimensions();

      // dimensions as absolute values
      final Vector3 matrixDims = groupDimensions.mul(bb.getOrientation().conjugate());
      GeometryUtils.absolute(matrixDims);
      final Vector3 offset = new Vector3();
      final Vector3 currentAnchor = new Vector3();
      // X anchor based on object perspective: 0 and 1 are the two sides, 2 the center.
      switch (roomObject.options.xAxisPosition.ordinal()) {
        case 0:
          currentAnchor.set(groupCenter).add(matrixDims.x / 2f, 0, 0);
          break;
        case 1:
          currentAnchor.set(groupCenter).add(-matrixDims.x / 2f, 0, 0);
          break;
        case 2:
          currentAnchor.set(groupCenter);
          break;
      }
      // Each axis adds the gap between the room anchor and the chosen point on the object box,
      // then options.offset adds the user offset.
      offset.add(anchorPos.x - currentAnchor.x, 0, 0);
      // Y Anchor
      switch (roomObject.options.yAxisPosition.ordinal()) {
        case 0:
          currentAnchor.set(groupCenter).add(0, matrixDims.y / 2f, 0);
          break;
        case 1:
          currentAnchor.set(groupCenter).add(0, -matrixDims.y / 2f, 0);
          break;
        case 2:
          currentAnchor.set(groupCenter);
          break;
      }
      offset.add(0, anchorPos.y - currentAnchor.y, 0);
      // Z Anchor
      switch (roomObject.options.zAxisPosition.ordinal()) {
        case 0:
          currentAnchor.set(groupCenter).add(0, 0, matrixDims.z / 2f);
          break;
        case 1:
          currentAnchor.set(groupCenter).add(0, 0, -matrixDims.z / 2f);
          break;
        case 2:
          currentAnchor.set(groupCenter);
          break;
      }
      offset.add(0, 0, anchorPos.z - currentAnchor.z);
      offset.add(roomObject.options.offset);
      roomObject.setPosition(offset.x, offset.y, offset.z, true);
    }
  }

  /**
   * Casts the anchor down along -Z onto the room geometry. This method is used to try to move
   * selections to the floor level.
   */
  public final void snapToFloor(Vector3 anchorPos, OrientedBoundingBox bb) {
    // When outside bounds, bring back within.
    if (anchorPos.z < bb.getFaceCenterNegZ().z) {
      // Raises the anchor point to the floor in case the mouse pointer went outside from below
      // the floor.
      anchorPos.z = bb.center.z;
    }
    final Ray ray = new Ray(anchorPos, Vector3.Z.cpy().scl(-1));
    final RayConfig result = roomObject.intersect(ray);
    if (result.isEnabled()) {
      // The 10 unit lift keeps the anchor just in front of the hit surface instead of on it.
      anchorPos.set(result.position.x, result.position.y, result.position.z + 10);
    }
  }

  public final Vector3 pushOutOf(
      final Furniture2 first, final OrientedBoundingBox region, final OrientedBoundingBox roomOffset) {
    final Vector3 offset = new Vector3();

    final float fdy = region.getFaceCenterNegY().y;
    final float rdy = roomOffset.getFaceCenterNegY().y;

    // Lifts the region 1 unit above the room's lowest face when its bottom is lower.
    if (fdy < rdy) {
      // We are under the room.
      offset.y = rdy - fdy + 1;
    }

    // Wall supported objects also get moved to the geometry found by casting from their back face.
    if (first.orientation == Orientation.wall || first.orientation == Orientation.floor_and_wall) {
      final Vector3 roomCenter = region.getFaceCenterNegZ();
      snapToFloor(roomCenter, roomOffset);

      offset.add(roomCenter.sub(region.getFaceCenterNegZ()));
    }

    first.setPosition(offset.x, offset.y, offset.z, true);

    // Keeps the region box in step with the moved furniture.
    region.moveBy(offset);

    return offset;
  }

  public void applyVisibility(RenderMode mode) {
    for(BasicObj object : basicObjs)
      object.show();

    for (Furniture2 abstractFurniture : roomObjects) {
      if (!(abstractFurniture instanceof Furniture2)) {
        continue;
      }
      final Furniture2 furniture = abstractFurniture;
      // The first mode shows composed models and flooring, modes 1 to 8 hide them.
      switch (mode.ordinal()) {
        case 0:
          if (furniture instanceof ComposedFurniture) {
            final ComposedFurniture composed = (ComposedFurniture) furniture;
            if (composed.body != null) {
              composed.body.show();
              composed.body.setSelectable(true);
            }
          } else if (furniture.type.isFlooring) {
            ((Furniture2) furniture).body.show();
          }
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          if (furniture instanceof ComposedFurniture) {
            final ComposedFurniture composed = (ComposedFurniture) furniture;
            if (composed.body != null) {
              composed.body.hide();
              composed.body.setSelectable(false);
            }
          } else if (furniture.type.isFlooring) {
            furniture.body.hide();
          }
          break;
        default:
          throw new GdxRuntimeException(
              "manageContextualVisibility() : Engine config not implemented");
      }
    }
  }

  public static class Snapshot {

    /**
     * Transform of each modified object, by object id.
     */
    public Map<Long, Model3D.Transform> positions;
    /**
     * recordSnapshot always sets -1.
     */
    public long revision;

    public Snapshot(Map<Long, Model3D.Transform> positionMap, long revisionId) {
      this.positions = positionMap;
      this.revision = revisionId;
    }
  }

  /**
   * Host 3D view.
   *
   */
  public interface RoomHost {
  }

}
