/*
 * Builds a 3D scene from configuration entries of three kinds: placed objects such as floorings,
 * rooms and furniture; accessories attached to those objects; and decals that shade nodes already
 * in the scene. addModel sorts each entry into one of three lists, and populateScene then works
 * through them in order. It creates the placed objects, attaches accessories to objects found by
 * id, merges duplicate decals and applies them, updates dimension views, and then lays out the
 * loaded objects by render mode and optional centering. Deferred accessories are kept in a shared
 * map: their nodes are removed at the end of populateScene and attached again by postLoad in
 * ascending index2 order.
 */
package app.editor.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.engine.data.AnchorData;
import app.quadenix.engine.base.data.DataNodeSerializer;
import app.engine.data.EntityData;
import app.quadenix.engine.base.data.EntityDataSerializer;
import app.engine.data.ObjectList;
import app.quadenix.engine.base.data.ObjectListSerializer;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.flooring.poi.TexturedQuadObj;
import app.scene.dimension.DimensionView;
import app.render.attribute.AssetDescriptor2;
import app.render.shader.wrapper.RenderContext2;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;
import app.quadenix.room.layout.RoomController;
import app.quadenix.room.layout.ViewerEngine;
import app.ui.render.RenderController;
import app.ui.picking.GeometryUtils;
import app.ui.picking.RayPicker;
import app.ui.picking.errors.RuntimeExceptionHolder;
import app.ui.picking.errors.NoFreeSpaceException;
import app.ui.picking.errors.LoadException;
import app.ui.picking.errors.AccessoryLoadException;
import app.quadenix.viewer.gdx.core.picking.search.Query;
import app.quadenix.viewer.gdx.core.picking.search.SearchVisitor;
import app.quadenix.viewer.gdx.core.picking.graph.QueryRunner;
import app.quadenix.viewer.gdx.core.picking.graph.Connection;
import app.quadenix.viewer.gdx.core.picking.graph.Link;
import app.quadenix.viewer.gdx.core.picking.graph.Endpoint;
import collision.obb.OrientedBoundingBox;
import collision.obb.SpatialIndex;
import command.Command;
import app.render.ServiceLocator;
import app.quadenix.engine.base.material.MaterialInfo;
import app.engine.poi.ConfigPointData;
import app.quadenix.engine.base.material.SerialConfigSerializer;
import app.engine.poi.InfoPointData;
import app.quadenix.engine.base.material.TextureInfoSerializer;
import app.quadenix.engine.base.material.MaterialInfoSerializer;
import app.render.attribute.Attribute2;
import engine.collections.InnerArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * T is the payload type of the Model3D configurations; the engine and enabled members used below
 * come from Command.
 */
public abstract class ModelSceneLoader<T> extends Command{
    /**
     * Configurations of kind model, filled by addModel; populateScene turns each one into a placed
     * object.
     */
    public final Array<Model3D<T>> floorModels;
    /**
     * Configurations of kind accessory; populateScene resolves their parent object only after
     * every object in floorModels exists.
     */
    public final Array<Model3D<T>> accessoryModels;
    /**
     * Configurations of kind decal; populateScene replaces this list's contents with the merged
     * entries before applying them.
     */
    public final Array<Model3D<T>> decalModels;
    /**
     * Every object created from floorModels, rooms or not, in creation order; cleared at the start
     * of populateScene and used by postLoad and the layout pass.
     */
    public final InnerArray<Furniture2> rooms = new InnerArray<>(16);
    /**
     * Accessories grouped under the object looked up by their objectId; postLoad detaches every
     * entry that has a root parent.
     */
    public final Map<Furniture2, InnerArray<ItemNode>> attachedAccessories = new HashMap<>();
    /**
     * Passed to attachAccessory as its draw table; populateScene removes its item nodes at the
     * very end, and postLoad attaches them again.
     */
    public final Map<Furniture2, InnerArray<ItemNode>> deferredAccessories = new HashMap<>();
    /**
     * When true, populateScene runs the spatial-index centering and neighbour separation pass
     * after the room layout.
     */
    public boolean centerScene;
    /**
     * Created on first use by getJson.
     */
    public Json json;

    public ModelSceneLoader(final ViewerEngine viewer){
        super(viewer);
        enabled = true;
        floorModels = new Array<>();
        accessoryModels = new Array<>();
        decalModels = new Array<>();
    }

    /**
     * Creates a new {@link Json} with serializers for {@link EntityData}, {@link AnchorData}, {@link ObjectList},
     * {@link ConfigPointData}, {@link InfoPointData} and {@link MaterialInfo}.
     *
     * @return a newly instantiated Json.
     */
    public static Json createJson(){
        // Each call builds a new Json; getJson keeps one per loader.
        final Json json = new Json();
        json.setSerializer(EntityData.class, new EntityDataSerializer());
        json.setSerializer(AnchorData.class, new DataNodeSerializer());
        json.setSerializer(ObjectList.class, new ObjectListSerializer());
        json.setSerializer(ConfigPointData.class, new SerialConfigSerializer());
        json.setSerializer(InfoPointData.class, new TextureInfoSerializer());
        json.setSerializer(MaterialInfo.class, new MaterialInfoSerializer());
        return json;
    }

    /**
     * Orders item nodes by ascending index2, giving a negative, zero or positive result like a
     * Comparator; for example 3 against 5 gives a negative value. Integer.compare cannot overflow
     * the way subtracting the two values could.
     */
    public static int compareByY(final ItemNode t1, final ItemNode t2){
        return Integer.compare(t1.index2, t2.index2);
    }

    @Override
    public void postLoad(){
        for(final Furniture2 furn : attachedAccessories.keySet()){
            for(final ItemNode child : attachedAccessories.get(furn)){
                // Accessories without a root parent are left alone; for the others, the root
                // detaches the child by its code and the parent's furnitureId before the child
                // leaves the parent's children list.
                if(child.getRootParent() != null){
                    final Furniture2 root = child.getRootParent();
                    final Furniture2 parent = child.getParent();
                    root.detachAccessory(child.code, parent.furnitureId);
                    // The crop-change notice is sent with false while the child is still listed
                    // among the parent's children.
                    engine.notifyCropChanged(parent, child, false);
                    parent.getChildren().removeValue(child, true);
                }
            }
        }
        for(final Furniture2 furn : deferredAccessories.keySet()){
            // Sorted by index2 so deferred accessories are attached in ascending index2 order;
            // equal index2 values keep their original order.
            final List<ItemNode> random = new ArrayList<>(deferredAccessories.get(furn));
            random.sort(ModelSceneLoader::compareByY);

            // Each accessory is attached with autoAttach true, the deferred map as its draw table,
            // ignoreCatalog false and no placement. It is added to its parent's children only
            // after loadAccessory returns without throwing.
            for(final ItemNode acc : random){
                try{
                    loadAccessory(furn, acc, true, deferredAccessories, false, null);
                    acc.getParent().getChildren().add(acc);
                } catch(final LoadException | AccessoryLoadException loadException){
                    RuntimeExceptionHolder.record(loadException);
                }
            }
        }
        // Sent once with the whole deferred map, after every attempt, including entries that
        // failed to load.
        engine.notifyDisplayMap(deferredAccessories);

        // onObjectRemoved is called for every object created by populateScene, whether it is a
        // room or not.
        for(final Furniture2 furn : rooms){
            engine.sceneContext.onObjectRemoved(furn);
        }

    }

    @Override
    public void populateScene() throws LoadException, AccessoryLoadException, NoFreeSpaceException{
        // Gathers each dimension view touched while loading, so each one is updated once after all
        // objects and decals are in place.
        final InnerArray<DimensionView> dimensionViews = new InnerArray<>(16);
        // Cleared so repeated calls start fresh; deferredAccessories is not cleared here.
        rooms.clear();
        attachedAccessories.clear();

        for(final Model3D<T> floorConf : floorModels){
            final Furniture2 floor = createPlacedObject(floorConf);
            final EntityData serialConfig = createSerialConfig(floorConf);
            final MaterialInfo materialInfo = createMaterialInfo(floorConf);
            final Vector3 pos = floorConf.getPosition();
            // y and z are swapped between the configuration and the scene
            floor.offset.set(pos.x, pos.z, pos.y);
            floor.setPhysicMode(floorConf.physicMode);
            floor.setAnchors(serialConfig);
            // A config without tags sets the object's tags to null rather than emptying them; a
            // config without zones leaves zoneIds as they were.
            if(null != floorConf.tags){
                floor.tags.clear();
                floor.tags.addAll(java.util.Arrays.asList(floorConf.tags.toArray(String.class)));
            } else{
                floor.tags = null;
            }
            if(null != floorConf.zones){
                floor.zoneIds.clear();
                floor.zoneIds.addAll(java.util.Arrays.asList(floorConf.zones.toArray(String.class)));
            }
            floor.setPois(materialInfo);

            // Anchors are unrotated only when a serial config or material info was produced for
            // this entry.
            if(null != serialConfig || materialInfo != null){
                floor.unrotateAnchors();
            }

            // Only objects that are not rooms are centred on their position by orientation.
            if(!floorConf.room){
                floor.centerInstanceToPos(floorConf.orientation);
            }

            // Movable only if the options allow it and no extent component is zero; for example an
            // extent of (1, 0, 2) makes the object fixed.
            floor.movable = floor.options.allowMove &&
                    !GeometryUtils.hasZeroComponent(floorConf.extent);
            floor.createPois();
            floor.setAsRoom(floorConf.room);
            floor.setOrientation(floorConf.orientation);
            floor.index = floorConf.index;

            // A flooring with a valid external bounding box is forced to be a room and given a
            // hidden quad. The quad faces +Y, sits at the centre of the box's -Y face, and spans
            // the box's x dimension by its z dimension.
            if(floor.type.isFlooring){
                if(floor.getExternalModelBB().isValid()){
                    floor.setAsRoom(true);
                    // Hidden flat quad covering the flooring's bounding box
                    final OrientedBoundingBox o = floor.getExternalModelBB();
                    final Vector3 ref = o.dimensions;
                    final float width = ref.x;
                    final float length = ref.z;
                    // The colour has zero alpha, and hide() below also keeps the quad out of view.
                    final TexturedQuadObj floorObj = new TexturedQuadObj(floor, new Vector32(0, 1, 0), o.getFaceCenterNegY(),
                            width, length, new Color2(0.0f, 0.0f, 0.0f, 0.0f), "fakefloor");
                    // The model is rebuilt before hiding so the quad has geometry once it is
                    // shown.
                    floorObj.rebuildModel();
                    floorObj.hide();

                }
            }

            engine.updateContextualVisibility(floor);

            // Placement is applied only to objects that are not rooms, so a flooring forced to be
            // a room above ignores its placement. cpy() gives the object its own rotation instead
            // of the config's instance.
            if(!floor.isARoom() && floorConf.placement != null){
                final Model3D.Placement placement = floorConf.placement;
                final Vector3 position = placement.position;
                floor.setPosition(position.x, position.y, position.z, false);
                floor.setRotation(placement.rotation.cpy(), false);
            }

            // Check dimension view instance.
            rooms.add(floor);
            // The contains check stops the same view from being queued twice.
            if(!dimensionViews.contains(floor) && floor instanceof DimensionView){
                dimensionViews.add((DimensionView<?>) floor);
            }
        }

        // At this point we have created all furniture.
        // children will have their parents already created, but not the other way around
        for(final Model3D<T> accConf : accessoryModels){
            // Local aliases of the two shared maps, used for grouping and as the draw table.
            final Map<Furniture2, InnerArray<ItemNode>> allDeferred = deferredAccessories;
            final Map<Furniture2, InnerArray<ItemNode>> allAttached = attachedAccessories;
            // Looks up the parent among objects already in the scene context, which now include
            // every placed object created above.
            final Furniture2 furniture = engine.sceneContext.findObjectById(accConf.objectId);
            final EntityData serialConfig = createSerialConfig(accConf);
            final MaterialInfo materialInfo = createMaterialInfo(accConf);
            final ItemNode acc;

            // With a serial config, a parent and a query, a SearchVisitor walks the tree from the
            // parent's root, and its result becomes the parent passed to createAccessory;
            // otherwise the looked-up object is used.
            if(serialConfig != null && furniture != null && accConf.query != null){
                final SearchVisitor search = new SearchVisitor(accConf.query, accConf.id, serialConfig.owner);
                furniture.getRootParent().accept(search);
                acc = createAccessory(accConf, search.result);
            } else{
                acc = createAccessory(accConf, furniture);
            }

            // Grouped under the object found by objectId, not under the search result.
            if(!allAttached.containsKey(furniture)){
                allAttached.put(furniture, new InnerArray<>(16));
            }
            allAttached.get(furniture).add(acc);

            // Paths ending in bm3 use global bounding-box intersection for picking precision.
            if(accConf.path.endsWith("bm3")){
                acc.setPrecision(RenderContext2.IntersectionMode.GLOBALBOUNDINGBOX_INTERSECTION);
            }
            // These flags are only ever switched on here; a false config value leaves the existing
            // poiState unchanged.
            if(accConf.highlight){
                acc.poiState.highlight = true;
            }
            if(accConf.showToolbar){
                acc.poiState.visible = true;
                acc.poiState.active = true;
            }
            acc.visible = accConf.visible;
            acc.root = accConf.root;
            acc.pinned = accConf.pinned;
            acc.setAnchors(serialConfig);

            // Same tag and zone rules as for placed objects: null tags clear the field to null,
            // and null zones leave zoneIds as they were.
            if(null != accConf.tags){
                acc.tags.clear();
                acc.tags.addAll(java.util.Arrays.asList(accConf.tags.toArray(String.class)));
            } else{
                acc.tags = null;
            }
            if(null != accConf.zones){
                acc.zoneIds.clear();
                acc.zoneIds.addAll(java.util.Arrays.asList(accConf.zones.toArray(String.class)));
            }
            acc.setPois(materialInfo);

            if(null != serialConfig || materialInfo != null){
                acc.unrotateAnchors();
            }

            acc.locked = accConf.locked;
            // Reads furniture.options, so this line needs the objectId lookup to have found an
            // object. Unlike placed objects, one positive extent component is enough to make the
            // accessory movable.
            acc.movable = furniture.options.allowMove &&
                    GeometryUtils.hasPositiveComponent(accConf.extent);
            acc.createPois();
            final Vector3 pos = accConf.getPosition();
            // Same y and z swap as for placed objects.
            acc.offset.set(pos.x, pos.z, pos.y);
            // ignoreCatalog is true here and the config's placement is passed. A failed attach
            // throws AccessoryLoadException, which ends populateScene.
            loadAccessory(furniture, acc, true, allDeferred, true, accConf.placement);

            // The view is queued unless its furniture is already in the list.
            if(acc instanceof DimensionView){
                final DimensionView<?> visitable = (DimensionView<?>) acc;
                if(!dimensionViews.contains(visitable.getFurniture())){
                    dimensionViews.add(visitable);
                }
            }
        }

        // Two decals merge when path, objectId, id and textureRotation all match, and the first
        // one's attribute names grow. For example, two such decals with names [a] and [b] become
        // one entry with [a, b].
        if(decalModels.size > 0){
            // For decal, we want to collapse duplicate entries
            final Array<Model3D<T>> extras = new Array<>();
            for(final Model3D<T> decal : decalModels){
                // Looking for an existing one
                Model3D<T> decalMergeTarget = null;
                for(final Model3D<T> extra : extras){
                    final boolean sameTexture = extra.path.equals(decal.path);
                    final boolean sameObjectId = extra.objectId == decal.objectId;
                    final boolean sameId = extra.id == decal.id;
                    final boolean sameRotation = extra.textureRotation == decal.textureRotation;
                    if(sameTexture && sameObjectId && sameId && sameRotation){
                        decalMergeTarget = extra;
                        break;
                    }
                }

                if(null == decalMergeTarget){
                    // The first decal of each group becomes a new entry; attributeNames, objectId
                    // and metadata are set after construction because the constructor does not
                    // take them.
                    final Model3D<T> newEntry = new Model3D<>(decal.group, decal.label, decal.path,
                            decal.kind, decal.query, decal.variant,
                            decal.id, decal.shadeChildren,
                            decal.textureRotation, decal.blendingValue,
                            decal.zoned, decal.blending, decal.keepLoaded);
                    newEntry.attributeNames = decal.attributeNames;
                    newEntry.objectId = decal.objectId;
                    newEntry.metadata = decal.metadata;
                    extras.add(newEntry);
                } else{
                    decalMergeTarget.attributeNames.addAll(decal.attributeNames);
                }
            }
            // We remove the previous entries with the extras decal (remerged)
            decalModels.clear();
            // From here on, decalModels holds only the merged entries.
            decalModels.addAll(extras);
        }
        for(final Model3D<T> decal : decalModels){
            // Set only when the decal targets a node found by id, so decals applied to basic
            // objects never queue a dimension view.
            Furniture2 targetedView = null;
            final AssetDescriptor2 shadeInfo = createTextureInfo(decal);
            final Furniture2 furn = engine.sceneContext.findObjectById(decal.objectId);
            // With no object for objectId, the decal goes to basic objects. Shadable ones are
            // tried in turn until one accepts the shade, and later Shadable ones are left
            // untouched. Others, or all of them when there is no shade info, get their default
            // materials back. For example, with Shadable A rejecting, B accepting and C after
            // them, only B is shaded.
            if(null == furn){
                boolean hasAppliedAlreadyForFloor = false;
                for(final BasicObj basic : engine.sceneContext.basicObjs){
                    if(shadeInfo != null && (basic instanceof Shadable)){
                        if(!hasAppliedAlreadyForFloor){
                            if(!basic.applyShade(shadeInfo)){
                                continue;
                            }
                        }
                        hasAppliedAlreadyForFloor = true;
                    } else{
                        basic.restoreDefaultMaterials();
                    }
                }
            } else{
                // The target node is found by the decal's id inside the object matched by
                // objectId.
                final Furniture2 targetNode = furn.findById(decal.id);
                if(shadeInfo != null){
                    // The names are copied into the InnerArray form that applyShadeToChildren
                    // takes; shadeChildren decides whether children are shaded too.
                    final InnerArray<String> tmp = new InnerArray<>(16);
                    for(final String name : decal.attributeNames){
                        tmp.add(name);
                    }
                    targetNode.applyShadeToChildren(shadeInfo, tmp, decal.shadeChildren);
                } else{
                    targetNode.restoreDefaultMaterials();
                }

                // Blending is updated for every attribute name, whether the shade was applied or
                // defaults were restored.
                for(final String attrName : decal.attributeNames){
                    targetNode.updateAttribute2(decal.blending, attrName, Attribute2.BLENDING_USAGE,
                            decal.blendingValue);
                }
                // A rotation of zero creates no rotation attributes.
                if(decal.textureRotation != 0){
                    for(final String attrName : decal.attributeNames){
                        targetNode.createZonedAttributes(decal.zoned, attrName, Attribute2.TEXTURE_ROTATION_USAGE,
                                decal.textureRotation);
                    }
                }
                targetedView = targetNode;
            }

            // Check dimension view instance.
            if(targetedView instanceof DimensionView){
                final DimensionView<?> visitable = (DimensionView<?>) targetedView;
                if(!dimensionViews.contains(visitable.getFurniture())){
                    dimensionViews.add(visitable);
                }
            }
        }

        // Update dimension views.
        for(final DimensionView<?> dimensionView : dimensionViews){
            // Each queued view is updated once, after all objects, accessories and decals exist.
            dimensionView.update();
        }

        // Pending services are flushed before the engine is notified and before layout moves
        // anything.
        ServiceLocator.flushPending();

        // The display-map notice is skipped when no accessory was loaded.
        if(!attachedAccessories.isEmpty()){
            engine.notifyDisplayMap(attachedAccessories);
        }

        if(!rooms.isEmpty()){
            // Collects the objects that are not rooms; only these are centred or moved as a group,
            // so rooms keep their positions.
            final InnerArray<Furniture2> roomObjects = new InnerArray<>(16);
            for(final Furniture2 room : rooms){
                if(!room.isARoom()){
                    roomObjects.add(room);
                }
            }
            final RoomController controller = engine.sceneContext;

            // The white page viewer, AR and corner pointer modes choose between the three
            // placement strategies below; every other mode only centres the objects.
            final boolean isPageViewer = engine.renderModeHolder.mode == RenderController.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER;
            if(isPageViewer || engine.renderModeHolder.mode == RenderController.RenderMode.RENDER_MODE_AR || engine.renderModeHolder.mode == RenderController.RenderMode.RENDER_MODE_CORNER_POINTER){
                // A single object without a room is aligned to a room edge. A single object with a
                // room, or disabled contextual visibility, means centring. Otherwise the group is
                // moved near where the camera meets the ground plane.
                if(controller.hasSingleObject() && !controller.hasRoom()){
                    controller.alignToRoomEdge();
                } else if(controller.hasSingleObject() || !engine.contextualVisibility.enabled){
                    controller.centerObjects(roomObjects);
                } else{
                    final Vector3 cursorDest = new Vector3();
                    final Vector3 linkVec = new Vector3();
                    // The horizontal plane through the origin with normal +Y.
                    final Plane referencePlane = new Plane(Vector3.Y, Vector3.Zero);
                    // If the camera does not meet the plane, nothing is moved.
                    if(RayPicker.cameraPlaneIntersect(controller.scene.camera, referencePlane, cursorDest)){
                        if(!linkVec.isZero()){
                            linkVec.set(0, 0, 0);
                        }
                        // Averages the centres and then computes cursor minus average, which is
                        // the shift bringing the group's mean centre to the cursor. For example,
                        // centres (0,0,0) and (2,0,4) average to (1,0,2), and a cursor at (5,0,5)
                        // gives (4,0,3).
                        for(int i = 0; i < roomObjects.size; ++i){
                            final Furniture2 furn = roomObjects.get(i);
                            linkVec.add(furn.getCenteredPos());
                        }
                        linkVec.scl(1.0f / roomObjects.size);
                        linkVec.scl(-1).add(cursorDest);
                        try{
                            final boolean hasRoom = controller.hasRoom();
                            // The controller turns that shift into a free position; if there is no
                            // free space, the trace is printed and the group stays where it is.
                            final Vector3 chosenNudge = controller.findFreePosition(roomObjects, hasRoom, linkVec);
                            controller.mover.moveGroup(roomObjects, chosenNudge, false);
                        } catch(final NoFreeSpaceException e){
                            e.printStackTrace();
                        }
                    }
                }
            } else{
                controller.centerObjects(roomObjects);
            }

            // Every object gets its bounding box refreshed. When the only loaded object is a room,
            // it is moved to (0, -5, 0) and the controller's room objects are checked against its
            // world bounding box.
            for(final Furniture2 room : rooms){
                room.updateBounding(true, true);
                if(room.isARoom() && rooms.size == 1){
                    room.setPosition(0, -5, 0, false);
                    final OrientedBoundingBox bbox = controller.roomObject.getWorldBoundingBox();
                    for(final Furniture2 other : controller.roomObjects){
                        final OrientedBoundingBox otherBBox = other.getWorldBoundingBox();
                        // Objects outside the room box throw NoFreeSpaceException. Wall-oriented
                        // ones first go through resolveOverlap and are moved by the negated delta
                        // if the boxes still do not meet. The throw skips centering, the snapshot,
                        // the point-of-interest refresh and deferred node removal.
                        if(!bbox.intersects(otherBBox)){
                            if(other.orientation == Model3D.Orientation.wall){
                                final Vector3 delta = controller.resolveOverlap(other, otherBBox, bbox);
                                if(!bbox.intersects(otherBBox)){
                                    delta.scl(-1);
                                    other.setPosition(delta.x, delta.y, delta.z, true);
                                    throw new NoFreeSpaceException(other);
                                }
                            } else{
                                throw new NoFreeSpaceException(other);
                            }
                        } else{
                            // Objects inside the room box whose -Z face centre lies beyond the
                            // room's have their overlap resolved.
                            if(otherBBox.getFaceCenterNegZ().z > bbox.getFaceCenterNegZ().z){
                                controller.resolveOverlap(other, otherBBox, bbox);
                            }
                        }
                    }

                }
            }

            if(centerScene){
                final InnerArray<Furniture2> structure = rooms;
                final SpatialIndex index = controller.spatialIndex;
                final QueryRunner runner = index.runner;
                // Queries run over the loaded objects; the list is non-empty here, so dividing by
                // its size is safe.
                runner.objects = structure;
                // reference is index.center itself, so the subtraction changes the index's centre.
                // For example, a centre of (10,0,10) and an average of (4,0,2) give (6,0,8), and
                // the group is then moved to that centre.
                final Vector3 reference = index.center;

                // Move the reference by the average center of the structure
                final Vector3 temp = new Vector3();
                for(int i = 0; i < structure.size; ++i){
                    final Furniture2 furn = structure.get(i);
                    temp.add(furn.getCenteredPos());
                }
                reference.sub(temp.scl(1.0f / structure.size));
                index.hull.moveGroup(structure, index.center, false);

                // After the move, the box is reset and grown to the union of all loaded objects'
                // world boxes; later steps measure neighbours against it.
                final OrientedBoundingBox center = new OrientedBoundingBox();
                center.reset();
                for(final Furniture2 furn : structure){
                    center.include(furn.getWorldBoundingBox());
                }

                //1) depth of the first furniture
                final Furniture2 first = structure.get(0);
                // The shared query is reset and the runner cleared before every run, so no mode,
                // target or result carries over from the previous query.
                index.query.reset();
                index.query.mode = Query.Mode.DEGREE;
                index.query.target = first;
                runner.clear();
                runner.run(index.query);
                // n is the depth of the first loaded object; it is compared with each neighbour's
                // depth to decide which side moves.
                final int n = index.query.depth;

                //2) Find all the neighbours at once
                index.query.reset();
                index.query.mode = Query.Mode.GATHER;
                index.query.target = null;
                runner.clear();
                runner.run(index.query);
                final InnerArray<Furniture2> allNeighbours = new InnerArray<>(index.query.results);

                final Vector3 direction = new Vector3();
                final Vector3 directionReversed = new Vector3();

                // Each neighbour outside the loaded set is pushed away from it or pulled towards
                // it, depending on its link and depth.
                for(final Furniture2 furn : allNeighbours){
                    //3) skip furniture that belongs to the structure
                    if(structure.contains(furn)){
                        continue;
                    }
                    // 3.5) Compute neighbour bbox
                    final OrientedBoundingBox neighbourBBox = furn.getWorldBoundingBox();

                    //4) depth of this neighbour
                    index.query.reset();
                    index.query.mode = Query.Mode.DEGREE;
                    index.query.target = furn;
                    runner.clear();
                    runner.run(index.query);
                    final int nNeighbour = index.query.depth;

                    //5) For this neighbour, we want at least the direction
                    direction.set(Vector3.Zero);

                    //4.5) If it is linked to the structure, take this specific constraint as control for the neighbour distance
                    index.query.reset();
                    index.query.mode = Query.Mode.GETTER;
                    index.query.target = furn;
                    runner.clear();
                    runner.run(index.query);
                    // Takes the value of an edge whose endpoint item list is the loaded list
                    // itself, compared by identity, and does not contain the neighbour; if several
                    // edges match, the last one wins.
                    for(final Connection e : index.query.graph.edges){
                        final Link w = e;
                        if((!((Endpoint) w.from).items.contains(furn) && (InnerArray<Furniture2>)((Endpoint) w.from).items == structure)
                                || (!((Endpoint) w.to).items.contains(furn) && (InnerArray<Furniture2>)((Endpoint) w.to).items == structure)){
                            direction.set((Vector3) w.value);
                        }
                    }
                    if(direction.isZero()){
                        // A neighbour with no link to the structure is skipped; later neighbours
                        // are still processed.
                        continue;
                    }
                    //5.5) If the direction is shorter than half the structure's dimensions, lengthen it
                    if(direction.len() < center.getDimensions().len() / 2){
                        // For example, a structure whose dimensions have length 6 and a direction
                        // of length 1 yields a direction of length 3.
                        direction.setLength(center.getDimensions().len() / 2);
                    }

                    //5.8) if we intersect, and we are closer to the root, pull it
                    if(center.intersects(neighbourBBox, false)){
                        // When the first object lies deeper than the neighbour, the neighbour
                        // moves along the direction; otherwise the first loaded object moves the
                        // opposite way.
                        if(n > nNeighbour){
                            index.query.moveAlong(direction, furn, index.runner, false, direction, index.hull);
                        } else{
                            directionReversed.set(direction).scl(-1);
                            index.query.moveAlong(directionReversed, structure.get(0), index.runner,
                                    false, directionReversed, index.hull);
                        }
                    }

                    // 5.9) Move along the direction the depth closer to the root (if deeper)
                    final Vector3 constraint = center.getSeparation(neighbourBBox);
                    // The gap is shortened by 0.5; for example, a separation of length 2 becomes
                    // 1.5.
                    constraint.setLength(constraint.len() - 0.5f);

                    // Only a finite constraint moves anything.
                    if(GeometryUtils.isFiniteVector(constraint)){
                        // zero out components of the constraint depending on orientation
                        switch(furn.orientation){
                            case ceiling:
                                constraint.z = 0;
                                break;
                            case wall:
                                constraint.y = 0;
                                break;
                            case floor:
                                constraint.z = 0;
                                constraint.y = 0;
                                break;
                        }
                        // direction.scl(-1) negates direction in place, which is harmless because
                        // the next iteration resets it to zero.
                        if(n > nNeighbour){
                            index.query.moveAlong(constraint.scl(-1), furn,
                                    index.runner, true, direction,
                                    index.hull);
                        } else{
                            index.query.moveAlong(constraint, structure.get(0),
                                    index.runner, true, direction.scl(-1),
                                    index.hull);
                        }
                    }
                }

                // Apply the floor handling to every loaded object
                for(final Furniture2 collapsabe : rooms){
                    controller.floorManager.applyFloor(collapsabe);
                }
            }

            // The snapshot is recorded only when objects were loaded and no exception ended the
            // layout.
            controller.recordSnapshot(rooms);
        }

        // Runs on every call that reaches this point, whether or not any object was loaded.
        engine.poiController.refresh();
        engine.contextualVisibility.setEnabled(true);

        // Remove the deferred item nodes
        for(final Furniture2 afn : deferredAccessories.keySet()){
            for(final ItemNode inode : deferredAccessories.get(afn)){
                // The nodes removed here are attached again in index2 order by postLoad.
                inode.remove();
            }
        }
    }

    public void addModel(final Model3D<T> config){
        // A kind that matches none of the three cases adds nothing.
        switch(config.kind){
            case model:
                floorModels.add(config);
                break;
            case accessory:
                accessoryModels.add(config);
                break;
            case decal:
                decalModels.add(config);
                break;
        }
    }

    /**
     * A null parent only logs an error and returns without attaching. A refused attach throws
     * AccessoryLoadException, and a successful one notifies the engine that the child was added.
     */
    public void loadAccessory(final Furniture2 parent, final ItemNode child, final boolean autoAttach,
                              final Map<Furniture2, InnerArray<ItemNode>> drawTable, final boolean ignoreCatalog,
                              final Model3D.Placement placement) throws LoadException, AccessoryLoadException{
        if(parent != null){
            if(parent.attachAccessory(child, engine, drawTable, ignoreCatalog, placement)){
                engine.onObjectAdded(child);
            } else{
                throw new AccessoryLoadException(child, parent);
            }
        } else{
            Gdx.app.error("Accessory load error", "No model to support this accessory.");
        }
    }

    public Json getJson(){
        // Built on first call and reused afterwards.
        if(null == json){
            json = createJson();
        }
        return json;
    }

    /**
     * parent is either the object looked up by objectId or the result of the SearchVisitor.
     */
    public abstract ItemNode createAccessory(final Model3D<T> conf, final Furniture2 parent);

    public abstract Furniture2 createPlacedObject(final Model3D<T> conf);

    /**
     * May return null; populateScene then skips unrotating anchors unless material info exists.
     */
    public abstract EntityData createSerialConfig(final Model3D<T> conf);

    public abstract MaterialInfo createMaterialInfo(final Model3D<T> conf);

    /**
     * A null result makes decals restore default materials instead of applying a shade.
     */
    public abstract AssetDescriptor2 createTextureInfo(final Model3D<T> conf);
}
