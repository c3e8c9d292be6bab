/*
 * An abstract scene object that keeps at most one component per type id in a map. Rendering,
 * picking, physics and highlighting are routed through whichever of these components are present.
 * The model renderer component drives outline selection, the highlight stencil used for cropping,
 * and material changes. The physics component supplies bounds, hulls, centering and ray hits, and
 * the 2D scene component supplies 2D picking and visibility. Bounding boxes are cached and rebuilt
 * only when isBoundingBoxDirty is set by matrix updates, renderer additions or centering. Most
 * members skip their work or return a default when the needed component is absent, while
 * requireComponent throws instead.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import collision.obb.Hull;
import collision.obb.OrientedBounds;
import collision.obb.OrientedBoundingBox;
import app.flooring.poi.Furniture2;
import app.editor.actions.AttributeSet2;
import app.render.model.scene.ModelComponent;
import app.render.provider.SceneProvider;
import app.render.ServiceLocator;
import app.ui.picking.ObjVisitor;
import engine.collections.InnerArray;
import app.engine.ecs.Component;
import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.Entity;
import engine.physics.component.PhysicsComponent;
import engine.physics.component.PhysicsSystem;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.render.pass.highlight.HighlightRenderer;
import app.render.pass.highlight.HighlightRenderer.HighlightNode;
import app.render.pass.outline.OutlineRenderer;
import app.render.pass.outline.OutlineRenderer.OutlineNode;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.render.shader.wrapper.RenderContext2;
import app.render.shader.wrapper.RendererWrapper;
import app.render.attribute.AssetDescriptor2;
import app.geom.vector3.Vector32;
import app.geom.matrix.Event;
import lib.support.text.builder.StringConcat;

import java.util.HashMap;
import java.util.Map;

public abstract class SimpleObj extends BasicObj implements Entity {
  /**
   * Keyed by Component.getTypeId(). addNewComponent refuses a second component with an existing
   * id, so each type appears at most once.
   */
  public final HashMap<Integer, Component> componentMap = new HashMap<>();
  /**
   * The physics box as reported by the physics component. updateBoundingBoxes refills it, and
   * callers read it through getObjectBoundingBox.
   */
  public final OrientedBoundingBox boundingBox = new OrientedBoundingBox();
  /**
   * A copy of boundingBox transformed by mat, with its pivot at the object's position, refilled
   * together with boundingBox.
   */
  public final OrientedBoundingBox worldBoundingBox = new OrientedBoundingBox();

  public boolean isCropped;
  public boolean selection;
  /**
   * Starts true so that the first getter call computes both boxes. It is set again by
   * updateMatrix, by adding a renderer component and by centerInstanceToPos.
   */
  public boolean isBoundingBoxDirty = true;

  public SimpleObj(final BasicObj parent) {
    super(parent);

    // Crop state is inherited from the parent, and with a null parent isCropped keeps its default
    // false. The component map is still empty here, so these calls only set the flag.
    if (parent != null) {
      if (parent.isCropped()) {
        enableCropEffect();
      } else {
        disableCropEffect();
      }
    }
    Referencer.set(this);

    // Registers this object as a child only when the parent is a ComposedObj; other parents are
    // not told about it.
    if (parent instanceof ComposedObj) {
      ((ComposedObj) parent).addChild(this);
    }
  }

  @Override
  public void accept(final ObjVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void actionAttributes(final AttributeSet2 updatedAttributes, final String actionType) {
    throw null;
  }

  @Override
  public void addCropMask(final boolean isVisible) {
    // Attaches or detaches the highlight node according to the flag without touching isCropped,
    // unlike enableCropEffect and disableCropEffect.
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      final HighlightNode highlight = (HighlightNode) rep.attachments.get(HighlightRenderer.class);
      if (highlight != null) {
        if (isVisible) {
          highlight.attach();
        } else {
          highlight.detach();
        }
      }
    }
  }

  @Override
  public void addNewComponent(final Component component) {
    // A duplicate type id throws before the map changes, so the existing component is kept rather
    // than replaced.
    if (componentMap.containsKey(component.getTypeId())) {
      throw new RuntimeException();
    }

    componentMap.put(component.getTypeId(), component);

    // A renderer added later still picks up the current state: the outline is shown only for
    // non-rooms, and the stencil follows isCropped.
    if (component.getTypeId() == ModelRenderer.typeId) {
      final Representation3D rep = (Representation3D) component;

      final OutlineNode outline = (OutlineNode) rep.attachments.get(OutlineRenderer.class);
      if (outline != null) {
        outline.visible = !isARoom();
      }

      final HighlightNode highlight = (HighlightNode) rep.attachments.get(HighlightRenderer.class);
      if (highlight != null) {
        if (isCropped()) {
          highlight.enableStencil();
        } else {
          highlight.disableStencil();
        }
      }
      this.isBoundingBoxDirty = true;
    }

    // The new component is started or stopped to match the current visibility. updateMatrix then
    // sends it the current matrix and marks the boxes dirty.
    if (isVisible) {
      component.start();
    } else {
      component.stop();
    }
    updateMatrix();
  }

  @Override
  public boolean applyShade(final AssetDescriptor2 shade) {
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      // Recolors every material id of the renderer. The overload below limits this to the given
      // groups, and both return true when there is no renderer.
      return rep.replaceAssets(shade, rep.getMaterialIds());
    }
    return true;
  }

  @Override
  public boolean applyShade(
      final AssetDescriptor2 shade, final InnerArray<String> materialGroupsToColor) {
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      return rep.replaceAssets(shade, materialGroupsToColor);
    }
    return true;
  }

  @Override
  public void backupMaterials() {
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      rep.wrapMaterials();
    }
  }

  @Override
  public void centerInstanceToPos(final Model3D.Orientation orientation) {
    // Takes the center of the physics box and zeroes y for any orientation except wall, or z for
    // wall. It negates the result and translates the body by it. For example, a center of (2, 1,
    // 3) on the floor becomes a translation of (-2, 0, -3), which keeps the height.
    final PhysicsComponent component = getComponent(PhysicsSystem.typeId);
    if (component != null) {
      final OrientedBounds modifiedobjectHull = (OrientedBounds) component.getWorldTransform();
      final OrientedBoundingBox modifiedBox = modifiedobjectHull.transformed;
      final Vector32 position =
          new Vector32(modifiedBox.center.x, modifiedBox.center.y, modifiedBox.center.z);
      if (orientation != Model3D.Orientation.wall) {
        position.y = 0f;
      } else {
        position.z = 0f;
      }
      final SceneProvider provider = (SceneProvider) component.body;
      position.scale(-1f);

      provider.translate(position);
    }
    // Marked dirty even without a physics component.
    this.isBoundingBoxDirty = true;
  }

  @Override
  public void clearAll() {
    // Deselects first so the outline node leaves its listener before the components are detached.
    deselect();
    final ComponentRegistry registry = ServiceLocator.get().componentRegistry;
    ComponentRegistry.detachAll(this);
  }

  @Override
  public void deselect() {
    this.selection = false;
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      final OutlineNode outlined = (OutlineNode) rep.attachments.get(OutlineRenderer.class);
      if (outlined != null) {
        // The reverse of select: the node leaves the listener's outline set and loses its tags.
        outlined.listener.outlineNodes.remove(outlined.value);
        outlined.outlined = false;
        outlined.tags.clear();
      }
    }
  }

  @Override
  public final void disableCropEffect() {
    this.isCropped = false;
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      final HighlightNode highlight = (HighlightNode) rep.attachments.get(HighlightRenderer.class);
      if (highlight != null) {
        highlight.disableStencil();
      }
    }
  }

  @Override
  public final void enableCropEffect() {
    this.isCropped = true;
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      final HighlightNode highlight = (HighlightNode) rep.attachments.get(HighlightRenderer.class);
      if (highlight != null) {
        highlight.enableStencil();
      }
    }
  }

  @Override
  public boolean get2DPick(final Vector2 point) {
    final PositionedComponent component = getComponent(Scene2D.typeId);
    // True only with a 2D component that is visible and contains the point; false when the
    // component is absent.
    return component != null && component.isVisible() && component.contains(point.x, point.y);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <ComponentType extends Component> ComponentType getComponent(final int typeId) {
    // Unchecked cast: null when absent. A mismatched type parameter fails with ClassCastException
    // only at the caller's assignment.
    return (ComponentType) componentMap.get(typeId);
  }

  public RendererWrapper getModelInstance() {
    final Representation3D component = getComponent(ModelRenderer.typeId);
    if (component != null) {
      return component.model;
    }
    return null;
  }

  @Override
  public OrientedBoundingBox getObjectBoundingBox() {
    // Lazy rebuild, shared with getWorldBoundingBox, so either getter clears the flag for both
    // boxes.
    if (this.isBoundingBoxDirty) {
      updateBoundingBoxes();
      this.isBoundingBoxDirty = false;
    }
    return this.boundingBox;
  }

  @Override
  public Hull getObjectHull() {
    // Returns a new empty Hull rather than null when there is no physics component or the local
    // hull is null or invalid.
    final Hull output = new Hull();
    final PhysicsComponent component = getComponent(PhysicsSystem.typeId);
    if (component != null) {
      final Hull localHull = ((SceneProvider) component.body).getVertices();
      if (localHull != null && localHull.isValid()) {
        output.set(localHull);
      }
    }
    return output;
  }

  @Override
  public OrientedBoundingBox getWorldBoundingBox() {
    if (this.isBoundingBoxDirty) {
      updateBoundingBoxes();
      this.isBoundingBoxDirty = false;
    }
    return this.worldBoundingBox;
  }

  @Override
  public OrientedBoundingBox getWorldBoundingBox(final Matrix4 transform, final Vector3 position) {
    // Builds a fresh box starting at the origin, centered on position and transformed by the given
    // matrix. It does not use the cached boxes or the dirty flag.
    final OrientedBoundingBox worldBoundingBox = new OrientedBoundingBox(new Vector3());
    worldBoundingBox.setCenter(position);
    worldBoundingBox.transformBy(transform);

    final PhysicsComponent component = getComponent(PhysicsSystem.typeId);
    if (component != null) {
      final OrientedBounds bodyHull = (OrientedBounds) ((SceneProvider) component.body).getBounds();
      final OrientedBoundingBox objectBox = bodyHull.transformed;
      // If both boxes are empty, only the center is taken from the physics box. Otherwise an
      // invalid physics box is ignored.
      if (objectBox.isEmpty() && worldBoundingBox.isEmpty()) {
        worldBoundingBox.setCenter(objectBox.center);
      } else if (objectBox.isValid()) {
        worldBoundingBox.include(objectBox);
      }
    }

    // A box that is still empty is reset before it is returned.
    if (worldBoundingBox.isEmpty()) {
      worldBoundingBox.reset();
    }

    return worldBoundingBox;
  }

  @Override
  public Hull getWorldHull() {
    final Hull output = new Hull();
    final PhysicsComponent component = getComponent(PhysicsSystem.typeId);
    if (component != null) {
      final Hull worldHull = ((SceneProvider) component.body).getTransformedVertices();
      // The pivot is set to the object's position before the validity check and the copy.
      worldHull.setPivot(getPosition());
      if (worldHull.isValid()) {
        output.set(worldHull);
      }
    }
    return output;
  }

  public InnerArray<String> getZoneIds() {
    // Initial capacity 16. The array is empty when there is no renderer.
    final InnerArray<String> output = new InnerArray<>(16);
    final Representation3D representation = getComponent(ModelRenderer.typeId);
    if (representation != null) {
      final InnerArray<String> nodeIds = representation.getMaterialIds();
      final InnerArray.InnerArrayIterator<String> iterator = new InnerArray.InnerArrayIterator<>(nodeIds);
      while (iterator.hasNext()) {
        final String nodeId = iterator.next();
        // shadow nodes are not zones
        if (!nodeId.toLowerCase().contains("shadow")) {
          output.add(nodeId);
        }
      }
    }
    return output;
  }

  @Override
  public void hide() {
    final Representation3D modelComponent = getComponent(ModelRenderer.typeId);
    if (modelComponent != null) {
      // Disables rendering and 2D visibility and unsets the Referencer before the superclass hides
      // the object.
      modelComponent.enabled = false;
    }
    final PositionedComponent component = getComponent(Scene2D.typeId);
    if (component != null) {
      component.visible = false;
    }
    Referencer.unset(this);
    super.hide();
  }

  @Override
  public RenderContext2.RayConfig intersect(final Ray ray) {
    final Vector32 start = new Vector32(0f);
    final Vector32 end = new Vector32(0f);
    final PhysicsComponent component = getComponent(PhysicsSystem.typeId);
    // The ray direction is passed as the second vector. The result is DEFAULT when there is no
    // physics component or when the body's result is not enabled. This version uses the
    // component's stored collisionMode, which setPrecision changes, while the overload takes the
    // mode as an argument.
    RenderContext2.RayConfig intersection = RenderContext2.RayConfig.DEFAULT;
    if (component != null) {
      start.setComponents(ray.origin.x, ray.origin.y, ray.origin.z);
      end.setComponents(ray.direction.x, ray.direction.y, ray.direction.z);
      intersection = component.body.createRay(start, end, component.collisionMode);
      if (!intersection.isEnabled()) {
        intersection = RenderContext2.RayConfig.DEFAULT;
      }
    }
    return intersection;
  }

  @Override
  public RenderContext2.RayConfig intersect(
      final Ray ray, final RenderContext2.IntersectionMode collisionMode) {
    RenderContext2.RayConfig intersection;
    final Vector32 start = new Vector32(ray.origin.x, ray.origin.y, ray.origin.z);
    final Vector32 end = new Vector32(ray.direction.x, ray.direction.y, ray.direction.z);
    final PhysicsComponent component = getComponent(PhysicsSystem.typeId);
    intersection = RenderContext2.RayConfig.DEFAULT;
    if (component != null) {
      intersection = component.body.createRay(start, end, collisionMode);
      if (!intersection.isEnabled()) {
        intersection = RenderContext2.RayConfig.DEFAULT;
      }
    }
    return intersection;
  }

  @Override
  public final boolean isCropped() {
    return this.isCropped;
  }

  @Override
  public boolean isSelected() {
    return this.selection;
  }

  @Override
  public void remove() {
    // Clears the components and selection first, then unsets the Referencer, then releases the
    // body.
    clearAll();
    Referencer.unset(this);
    unRefBody();
  }

  @Override
  public boolean removeComponent(final int typeId) {
    // Only removes the map entry: the component is neither stopped nor detached, and the boxes are
    // not marked dirty.
    return componentMap.remove(typeId) != null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <ComponentType extends Component> ComponentType requireComponent(final int typeId) {
    Component component = componentMap.get(typeId);
    if (component == null) {
      // The message includes the missing type id. getComponent returns null instead.
      throw new MissingComponentException(
          StringConcat.concat("Component with key: ", typeId, " not found !"));
    }
    return (ComponentType) component;
  }

  @Override
  public boolean restoreDefaultMaterials() {
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    // True when there is no renderer, otherwise whether the renderer has any material.
    return rep == null || rep.hasAnyMaterial();
  }

  @Override
  public void select(final String... materialGroupIds) {
    // The flag is set even without a renderer or an outline node.
    this.selection = true;
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      final OutlineNode outlined = (OutlineNode) rep.attachments.get(OutlineRenderer.class);
      if (outlined != null) {
        outlined.listener.outlineNodes.add(outlined.value);
        outlined.outlined = true;
        outlined.tags.clear();
        // Tags are replaced by the given group ids, or by all material ids of the outlined value
        // when none are given.
        if (materialGroupIds.length > 0) {
          outlined.tags.appendArray(materialGroupIds);
        } else {
          outlined.tags.addAll(outlined.value.getMaterialIds());
        }
      }
    }
  }

  @Override
  public void setAsRoom(final boolean isRoom) {
    super.setAsRoom(isRoom);
    // Rooms are removed from the Referencer. A non-room is registered again only if it is visible,
    // which matches show.
    if (isRoom) {
      Referencer.unset(this);
    } else if (isVisible) {
      Referencer.set(this);
    }
    final Representation3D rep = getComponent(ModelRenderer.typeId);
    if (rep != null) {
      final OutlineNode outline = (OutlineNode) rep.attachments.get(OutlineRenderer.class);
      if (outline != null) {
        // The outline's visibility follows the room flag, as it does in addNewComponent.
        outline.visible = !isARoom();
      }
    }
  }

  @Override
  public void setPrecision(final RenderContext2.IntersectionMode mode) {
    final PhysicsComponent physicsComponent = getComponent(PhysicsSystem.typeId);
    if (physicsComponent != null) {
      // Stored for later calls to intersect(Ray).
      physicsComponent.collisionMode = mode;
    }
  }

  @Override
  public void show() {
    final Representation3D modelComponent = getComponent(ModelRenderer.typeId);
    if (modelComponent != null) {
      modelComponent.enabled = true;
    }
    final PositionedComponent component = getComponent(Scene2D.typeId);
    if (component != null) {
      component.visible = true;
    }
    // Rooms stay unregistered even when shown.
    if (!isARoom()) {
      Referencer.set(this);
    }
    super.show();
  }

  public void translateShadows(final float x, final float y, final float z) {
    final Representation3D model = getComponent(ModelRenderer.typeId);
    if (model != null) {
      final ModelComponent modelComponent = (ModelComponent) model.model;
      // Looks up the node among the model instance's nodes and translates its globalTransform in
      // place. Nothing changes when no node is found.
      final Node shadowNode = modelComponent.findNode(modelComponent.instance.nodes);
      if (shadowNode != null) {
        shadowNode.globalTransform.translate(x, y, z);
      }
    }
  }

  public void updateBoundingBoxes() {
    // Without a physics component, boundingBox stays reset and worldBoundingBox keeps its previous
    // value.
    this.boundingBox.reset();
    final PhysicsComponent physicsComponent = getComponent(PhysicsSystem.typeId);
    if (physicsComponent != null) {
      final OrientedBounds hull = (OrientedBounds) physicsComponent.getWorldTransform();
      final OrientedBoundingBox objectBox = hull.transformed;
      // boundingBox was just reset, so a valid physics box is included. An empty one is included
      // only while boundingBox is also empty.
      if (objectBox.isValid() || this.boundingBox.isEmpty() && objectBox.isEmpty()) {
        this.boundingBox.include(objectBox);
      }
      this.worldBoundingBox.setFrom(this.boundingBox);
      this.worldBoundingBox.transformBy(mat);
      this.worldBoundingBox.pivot.set(getPosition());
    }
  }

  @Override
  public void updateMatrix() {
    super.updateMatrix();
    // Each component receives an Event holding the raw values of the updated matrix through
    // attach.
    final Event changeMatrixCommand = new Event(this.getMatrix().val);
    for (final Component component : componentMap.values()) {
      component.attach(changeMatrixCommand);
    }
    this.isBoundingBoxDirty = true;
  }

  @Override
  public Map<Furniture2, OrientedBoundingBox> getInnerOBBs() {
    // Returns null here, as does getExternalModelBB below.
    return null;
  }

  @Override
  public OrientedBoundingBox getExternalModelBB() {
    return null;
  }
}
