/*
 * Computes the camera's default framing of the room as a target point, a camera position and an up
 * vector, all derived from scene bounding boxes. Scene callbacks from the pick listener and room
 * host all end in frameBoundingBox. That method caches the box in boundingBox, resolves the focus
 * point and focus box for defaultTarget, and turns the box diagonal into a distance through the
 * field of view. It then places cameraPosition on a pitch/yaw orbit around target, capped at
 * maxDistance. The dimension overlay is refreshed whenever it is visible, even when the box is
 * invalid.
 */
package app.animation.tween;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import java.util.Map;

import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.quadenix.room.layout.PickListener;
import app.quadenix.room.layout.RoomController;
import app.ui.picking.DimensionLabel;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import engine.collections.InnerArray;
import app.engine.scene.view.gdx.world.impl.SceneWorld;

/** Class to compute camera position and target. */
public class CameraFraming
    implements PickListener, RoomController.RoomHost, Disposable {

  public boolean framingEnabled;

  /** Default camera position */
  public final Vector3 cameraPosition = new Vector3(0, 1650f, 3300f);
  public final Vector3 target = new Vector3(0, 400f, 0f);
  public final Vector3 up = new Vector3(0, 1f, 0).nor();

  /** Distance to camera */
  public float focusDistance = 800;

  /**
   * A negative value makes frameBoundingBox set focusDistance to the fixed 800; otherwise
   * focusDistance is this factor times the unzoomed framing distance.
   */
  public float distanceScale = -1;
  public float currentDistance = 1000;
  /**
   * Holds this default only until the first valid frameBoundingBox call replaces it.
   */
  public float maxDistance = 500000;
  /**
   * A negative value gives a cap of 1000 / 0.003, about 333333; otherwise the cap is this factor
   * times the unzoomed distance, so 2 with a distance of 866 gives 1732.
   */
  public float distanceOverride = -1;

  public SceneWorld viewport;
  /** Scene state */
  public RoomController sceneState;
  /** Bounding box overlay */
  public DimensionLabel overlay;
  /** Default camera settings */
  public CameraController.CameraSettings defaultTarget;
  /** Bounding box of scene objects */
  public OrientedBoundingBox boundingBox;

  /** Constructor */
  public CameraFraming(SceneWorld vp, RoomController scene) {
    this.viewport = vp;
    this.sceneState = scene;
    scene.host = this;
    // Dimension overlay
    overlay = new DimensionLabel(null);
    // This call runs after overlay is assigned because the false branch only calls overlay.hide();
    // the true branch would also frame the scene.
    setVisible(false);
    defaultTarget = new CameraController.CameraSettings();
    // Bounding box
    OrientedBoundingBox box = new OrientedBoundingBox();
    // getSceneBoundingBox refills this box from the furniture bounds whenever it is not valid.
    box.reset();
    boundingBox = box;
  }

  public float distanceForSize(float radius) {
    // This is the tangent of half the field of view; with a 60° field it is tan 30°, about 0.577.
    double viewFrac = Math.tan(viewport.getFieldOfView() * 0.5f * MathUtils.degreesToRadians);
    // The tangent is scaled by width over height, and the smaller of the two values is kept.
    viewFrac = Math.min(viewFrac, viewport.getWidth() / viewport.getHeight() * viewFrac);
    // The radius is divided by the tangent and halved; a 1000 diagonal at 0.577 gives about 866.
    return (float) (radius / viewFrac * 0.5);
  }

  public Vector3 getTargetPosition(CameraController.CameraSettings target) {
    if (target == null) {
      target = defaultTarget;
    }
    /* Find focus target */
    long startTarget = target.startTime;
    // An id of -1 means no object is focused, so the scene box center is used instead.
    if (startTarget != -1) {
      Furniture2 targetFurniture = sceneState.findObjectById(startTarget);
      /* Check for an Object2 */
      long endTarget = target.endTime;
      if (endTarget != -1 && targetFurniture != null) {
        // Narrows to a child item when endTime is set and the parent exists.
        targetFurniture = targetFurniture.findByFurnitureId(endTarget);
      }
      if (targetFurniture != null) {
        OrientedBoundingBox globalBox = targetFurniture.getExternalModelBB();
        if (globalBox.isValid()) {
          // The focus offset is added to the box's own center vector, which is then returned
          // uncopied.
          globalBox.center.add(target.focus);
          return globalBox.center;
        }
      }
    }
    Hull b = getSceneBoundingBox();
    // A new vector is returned here, so the cached boundingBox keeps its center.
    return new Vector3().set(b.center).add(target.focus);
  }

  public OrientedBoundingBox getSceneBoundingBox() {
    // The box is recomputed only while it is invalid, so a valid cache is reused until
    // frameBoundingBox overwrites it.
    if (!boundingBox.isValid()) {
      boundingBox.setFrom(sceneState.getFurnitureBounds());
    }
    return boundingBox;
  }

  @Override
  public void dispose() {
    // The callbacks below check sceneState for null, so they do nothing after this.
    boundingBox = null;
    overlay = null;
    sceneState = null;
    viewport = null;
  }

  @Override
  public void onObjectHovered(BasicObj object) {
    if (sceneState != null) {
      // With no objects but a room present, the objects bounds are framed; otherwise the furniture
      // bounds are framed.
      if (!sceneState.hasObjects() && sceneState.hasRoom()) {
        frameBoundingBox(sceneState.getObjectsBounds());
      } else {
        frameBoundingBox(sceneState.getFurnitureBounds());
      }
    }
  }

  @Override
  public void onObjectRemoved(BasicObj object) {
    if (sceneState != null) {
      frameBoundingBox(sceneState.getFurnitureBounds());
    }
  }

  @Override
  public void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> furnitureObjects) {
    if (sceneState != null) {
      frameBoundingBox(sceneState.getFurnitureBounds());
    }
  }

  @Override
  public void onChildChanged(Furniture2 parentObject, ItemNode data, boolean published) {
    if (sceneState != null) {
      frameBoundingBox(sceneState.getFurnitureBounds());
    }
  }

  @Override
  public void onPoiUpdated(ItemNode data) {}

  public OrientedBoundingBox getTargetBoundingBox(CameraController.CameraSettings target) {
    if (target == null) {
      target = defaultTarget;
    }
    /* Try to compute based on object data */
    long startTarget = target.startTime;
    if (startTarget != -1) {
      Furniture2 targetObject = sceneState.findObjectById(startTarget);
      /* Check for an Object2 */
      long endTarget = target.endTime;
      if (endTarget != -1 && targetObject != null) {
        targetObject = targetObject.findByFurnitureId(endTarget);
      }
      if (targetObject != null) {
        OrientedBoundingBox globalBox = targetObject.getExternalModelBB();
        if (globalBox.isValid()) {
          // Offsets the returned box in place.
          globalBox.moveBy(target.focus);
          return globalBox;
        }
      }
    }
    /* Fallback on the builtin box */
    OrientedBoundingBox b = new OrientedBoundingBox();
    // The cache is copied before it is moved, so the offset does not drift boundingBox.
    b.setFrom(getSceneBoundingBox());
    b.moveBy(target.focus);
    return b;
  }

  public void setVisible(boolean flag) {
    if (flag) {
      frameBoundingBox(sceneState.getObjectsBounds());
      overlay.show();
    } else {
      overlay.hide();
    }
  }

  public void frameBoundingBox(OrientedBoundingBox b) {
    // Update only on valid
    if (b.isValid()) {
      // This copy must come first: when defaultTarget names no object, both target lookups below
      // read boundingBox through getSceneBoundingBox.
      boundingBox.setFrom(b);
      // Position and distance
      target.set(getTargetPosition(null));
      OrientedBoundingBox tgtBox = getTargetBoundingBox(null);
      // The length of the box diagonal is passed as the radius; a 600 × 800 × 0 box gives 1000.
      currentDistance = distanceForSize(new Vector3().set(tgtBox.dimensions).len());
      maxDistance = distanceOverride < 0 ? (float) (1000 / 0.003) : currentDistance * distanceOverride;
      focusDistance = distanceScale < 0 ? 800 : currentDistance * distanceScale;
      // Compute camera position
      currentDistance = currentDistance * defaultTarget.zoom;
      // Unit Z is tilted by pitch about X, then turned by radius about Y; pitch 0 and radius 0
      // leave the camera on the +Z side of the target.
      Vector3 targetPosition =
          new Vector3(0f, 0, 1f)
              .rotate(Vector3.X, defaultTarget.pitch)
              .rotate(Vector3.Y, defaultTarget.radius)
              .nor()
              .scl(currentDistance);
      targetPosition.add(target.cpy());
      // Limit camera
      if (!(targetPosition.len() < maxDistance)) {
        targetPosition.scl(maxDistance / targetPosition.len());
      }
      // Set camera vector
      cameraPosition.set(targetPosition);
    }
    /* Dimension overlay (in all cases) */
    if (overlay.getVisibility()) {
      // The overlay shows the furniture bounding box, not the box b that was passed in.
      overlay.updateDimensions(sceneState.getFurnitureBoundingBox());
    }
  }
}
