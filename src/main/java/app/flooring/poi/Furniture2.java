/*
 * Represents one furniture item or accessory as a composed scene node that owns a visual body, a
 * set of anchor slots, a slot array of attached accessories kept index-aligned with the anchors,
 * and the raw POI data it later turns into point nodes. setAnchors must run before accessories can
 * be attached, because it sizes that slot array. attachAccessory picks an anchor, either by
 * matching accessory types locally or by walking the whole root tree with an AccessoryLocator, and
 * then hands off to placeAccessory. placeAccessory evicts the current occupant, poses or mirrors
 * the child, optionally rejects overlaps, may lift the root, and then fills the slot. Most other
 * methods recurse over children, and ItemNode children form the accessory tree beneath a root
 * furniture.
 */
package app.flooring.poi;

import app.engine.data.AnchorData;
import app.engine.data.EntityData;
import app.engine.data.ObjectList;
import app.geom.matrix.Event;
import app.engine.model.NodeData;
import app.engine.poi.ConfigPointData;
import app.engine.poi.InfoPointData;
import app.quadenix.engine.base.material.MaterialInfo;
import app.quadenix.room.layout.ViewerEngine;
import app.poi.controller.PoiController.PoiState;
import app.render.attribute.AssetDescriptor2;
import app.render.attribute.Attribute2;
import app.scene.model.ModelParameters;
import app.ui.buttons.ToolbarFlags;
import app.ui.picking.GeometryUtils;
import app.ui.picking.ObjVisitor;
import app.ui.picking.TextureAssets;
import app.ui.picking.collect.AccessoryLocator;
import app.ui.picking.collect.PoiCollector;
import app.ui.picking.error.AccessoryException;
import app.geom.vector3.Vector32;
import collision.obb.OrientedBoundingBox;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import engine.collections.InnerArray;
import engine.physics.component.PhysicsComponent;
import engine.physics.component.PhysicsSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Shared point of interaction for both furniture models and accessories.
 * 
 */
public class Furniture2 extends ComposedObj {

	/**
	 * Each constant carries two flags: CARPET, PARQUET, ROOLS and TILES are flooring, and FOOT is
	 * the only type whose accessory implies motion.
	 */
	public enum FurnitureType {
		UNDEFINED( false, false ),
		ARMCHAIR( false, false ),
		SOFA( false, false ),
		TABLE( false, false ),
		CHAIR( false, false ),
		CARPET( true, false ),
		PARQUET( true, false ),
		ROOLS( true, false ),
		TILES( true, false ),
		ARMREST( false, false ),
		FOOT( false, true ),
		SEAT( false, false );

		/**
		 * Read by addCropMask, which takes its special crop path only for a room whose type is
		 * flooring.
		 */
		public final boolean isFlooring;
		/**
		 * Checked in placeAccessory to decide whether the root is lifted, and in translateShadows
		 * to decide whether recursion into an ItemNode is skipped.
		 */
		public final boolean accessoryImpliesMotion;

		private FurnitureType( final boolean isFlooring, final boolean accessoryImpliesMotion ) {
			this.isFlooring = isFlooring;
			this.accessoryImpliesMotion = accessoryImpliesMotion;
		}

	};

	/**
	 * Added to the per-axis maximum of accessory offsets in getAnchorMax, and compared against
	 * ItemNode offsets there.
	 */
	public final Vector3 offset = new Vector3();
	// Visual body of single furniture
	public SimpleObj body;
	/**
	 * Replaced wholesale by setAnchors. Its components list shares indices with the accessories
	 * array, so position i in one matches position i in the other.
	 */
	public final EntityData anchorSet = new EntityData();
	/** accessory per anchor slot, same index as anchorSet.components **/
	public Array<ItemNode> accessories;
	/**
	 * placeAccessory runs its overlap test only for a movable child, and it only tests against
	 * other movable furniture.
	 */
	public boolean movable;
	/**
	 * Appears in the node name and is matched by detachAccessory, findByFurnitureId and findById.
	 * In findById the value -1 matches any node.
	 */
	public final long furnitureId;

	public final FurnitureType type;
	public final ModelParameters options;
	public int index;
	/**
	 * Starts as floor in the constructor. Only setOrientation with wall adds a rotation.
	 */
	public Model3D.Orientation orientation;

	public boolean flagged;

	/**
	 * Set by setHidden on this node and on every nested ItemNode. Read by isHiddenInTree.
	 */
	public boolean hidden;

	/**
	 * clearPoiFlag resets its partsCache flag.
	 */
	public final ToolbarFlags poiState = new ToolbarFlags();

	/**
	 * Holds the +X, +Y, -Z corner of the object box, computed in updateBounds.
	 */
	public final Vector3 localCenter = new Vector3();
	/**
	 * localCenter transformed by the current matrix. Kept in step by both updateBounds and
	 * updateMatrix.
	 */
	public final Vector3 worldCenter = new Vector3();
	/** zones for which copied config POIs are created */
	public final ArrayList<String> zoneIds = new ArrayList<>();
	/**
	 * Filled by setPois, rotated in place by unrotateAnchors, and turned into point nodes by
	 * createPois.
	 */
	public final MaterialInfo pois = new MaterialInfo();
	public ArrayList<String> tags = new ArrayList<>();

	/**
	 * @param name
	 *            Name of the furniture created
	 * @param furnitureId
	 *            Furniture Id
	 */
	public Furniture2( final Furniture2 room, final long furnitureId, final String name, final FurnitureType type,
	        final ModelParameters options ) {
		// The room argument goes straight to the superclass constructor.
		super( room );
		// The id is appended to the given name, so "sofa" with id 42 becomes "sofa_42".
		this.setName( name + "_" + furnitureId );

		this.furnitureId = furnitureId;
		this.orientation = Model3D.Orientation.floor;
		this.type = type;
		this.options = options;
	}

	/**
	 * Copy position and rotation from POI entity
	 * 
	 * @param entity
	 */
	public static void copyTransform( final NodeData entity, final BasicObj basicObj ) {
		// The rotation is copied so that later rotations of the node do not write back into the
		// POI data's quaternion.
		basicObj.setRotation( entity.rotation.cpy(), true );
		final Vector3 pos = entity.position;
		basicObj.setPosition( pos.x, pos.y, pos.z, true );
		// Callers must pass a BasePoint; any other BasicObj fails with a ClassCastException on
		// this cast.
		final BasePoint point = (BasePoint) basicObj;
		if ( point.asConfigPoint() != null ) {
			final ConfigPoint poi = point.asConfigPoint();
			// The snapshot is taken after the position is set, so originalPosition holds the
			// data's placed position.
			poi.originalPosition = poi.getPosition().cpy();
		}
	}

	/**
	 * @return boolean true if one POI of the root is visible, false ow
	 */
	public boolean hasVisiblePoi() {
		// getPoisOfRoot runs a fresh PoiCollector walk over the whole root tree on every call.
		// Returns true at the first point whose poiType is not POI_UNVISIBLE.
		for ( final BasePoint point : this.getPoisOfRoot() ) {
			if ( point.poiType != PoiState.POI_UNVISIBLE ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the min corner is set, differs from the anchor max and is not
	 * smaller than it on any axis
	 */
	public boolean isBeyondSlots() {
		// Worked example: minCorner (2,3,4) against an anchor max of (1,3,2) is not smaller on any
		// axis, so the result is true. The check is skipped, giving false, when
		// GeometryUtils.hasZeroComponent reports the corner.
		boolean has = false;
		final Vector3 point = options.minCorner;
		if ( !GeometryUtils.hasZeroComponent( point ) && !point.equals( getAnchorMax() ) ) {
			final Vector3 max = getAnchorMax();
			if ( !( point.x < max.x || point.y < max.y || point.z < max.z ) ) {
				has = true;
			}
		}
		return has;
	}

	/**
	 * Mutates the anchor, config-point and info-point data in place. Each position is transformed
	 * by TextureAssets.rotationOffset, and each rotation is left-multiplied by that offset's
	 * conjugate. Null positions and rotations are skipped, and a second call applies the offset a
	 * second time.
	 */
	public void unrotateAnchors() {
		for ( final AnchorData anchorData : this.anchorSet.components ) {
			if ( anchorData.position != null ) {
				TextureAssets.rotationOffset.transform( anchorData.position );
			}
			if ( anchorData.rotation != null ) {
				anchorData.rotation.mulLeft( TextureAssets.rotationOffset.cpy().conjugate() );
			}
		}
		for ( final ConfigPointData poi : this.pois.configPoints ) {
			if ( poi.position != null ) {
				TextureAssets.rotationOffset.transform( poi.position );
			}
			if ( poi.rotation != null ) {
				poi.rotation.mulLeft( TextureAssets.rotationOffset.cpy().conjugate() );
			}
		}
		for ( final InfoPointData poi : this.pois.infoPoints ) {
			if ( poi.position != null ) {
				TextureAssets.rotationOffset.transform( poi.position );
			}
			if ( poi.rotation != null ) {
				poi.rotation.mulLeft( TextureAssets.rotationOffset.cpy().conjugate() );
			}
		}
	}

	/**
	 * find by furniture id or/and anchor id the accessory to remove
	 * 
	 * @param anchorId
	 *            associated to accessory to remove
	 * @param furnitureId
	 *            parent accessory to remove
	 * @return accessory if found null
	 */
	public ItemNode detachAccessory( final String anchorId, final long furnitureId ) {
		// Returns the slot's occupant, which can be null even when the anchor matches; in that
		// case the children are not searched.
		boolean found = false;
		ItemNode accessory = null;
		int index = -1;
		AnchorData anchor = null;
		// Anchor ids are compared case-insensitively, and the first match wins.
		for ( final AnchorData a : this.anchorSet.components ) {
			if ( a.id.equalsIgnoreCase( anchorId ) ) {
				anchor = a;
				break;
			}
		}
		index = this.anchorSet.components.indexOf( anchor, true );// -1 if
																	// anchor not
																	// found

		final Furniture2 parentTmp = this.getAnchorParent();
		if ( parentTmp != null && furnitureId != -1 ) {
			found = parentTmp.furnitureId == furnitureId;
		} else {
			found = furnitureId == -1;
		}
		if ( index >= 0 && found ) {
			// accessories must have been created by setAnchors whenever anchorSet has components,
			// or this get fails.
			accessory = this.accessories.get( index );
			// The slot is emptied before the child is removed from the children, so the slot never
			// points at a node that is no longer a child.
			this.accessories.set( index, null );
			if ( accessory != null ) {
				this.getChildren().removeValue( accessory, true );
			}
		} else {
			// Recursive fallback: the search tries each child in order and stops at the first
			// ItemNode that detaches something.
			for ( final BasicObj child : this.getChildren() ) {
				try {
					final ItemNode itemNode = (ItemNode) child;
					if ( itemNode != null ) {
						accessory = itemNode.detachAccessory( anchorId, furnitureId );
						if ( accessory != null ) {
							break;
						}
					}
				} catch ( final Exception ex ) {}// children that are not an
													// ItemNode are skipped
			}
		}
		return accessory;
	}

	/**
	 * Populate the map with the parent furniture as key and the item with all
	 * its children as value
	 * 
	 * @param map
	 *            to add accessories in on Furniture reference
	 * @param node
	 *            object to add
	 */
	public final void collectAccessories( final Map<Furniture2, InnerArray<ItemNode>> map, final ItemNode node ) {
		// Original parent :
		final Furniture2 parent = this.getRootParent();
		// Get current accessories list :
		if ( !map.containsKey( parent ) ) {
			// The key is this node's root, not the node's own root, so a whole subtree is filed
			// under the root of the caller.
			map.put( parent, new InnerArray<>( 16 ) );
		}
		final InnerArray<ItemNode> accessories = map.get( parent );
		// Add this one :
		accessories.add( node );

		// Matching children are gathered first and removed after the loop so the child array is
		// not changed while it is being iterated. Example: node A with child B, which has child C,
		// yields a list A, B, C; A loses B and B loses C.
		final Array<BasicObj> move = new Array<>();
		for ( final BasicObj child : node.getChildren() ) {
			if ( child instanceof ItemNode ) {
				move.add( child );
				this.collectAccessories( map, (ItemNode) child );
			}
		}
		node.getChildren().removeAll( move, true );
	}

	/**
	 * The whole root is deselected first, so only this item ends up selected. Zones are forwarded
	 * to shadable children only when options.sticky is set.
	 */
	public void selectWithZones( final String... zones ) {
		this.getRootParent().deselect();
		this.selection = true;
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				if ( this.options.sticky ) {
					obj.select( zones );
				} else {
					obj.select();
				}
			}
		}
	}

	/**
	 * Copy the anchor data and create one empty accessory slot per anchor
	 * 
	 * @param data
	 */
	public void setAnchors( final EntityData data ) {
		// A null argument leaves both the anchors and the slots unchanged.
		if ( data != null ) {
			final EntityData da = this.anchorSet;
			// The list is cleared and refilled, so the element objects are shared with data rather
			// than copied.
			da.components.clear();
			da.components.addAll( data.components );
			da.owner = data.owner;

			if ( data.components != null ) {
				// Any previous slot array is dropped, and earlier occupants stay as children.
				// Example: three anchors give [null, null, null].
				this.accessories = new Array<>( data.components.size );
				for ( int i = 0; i < data.components.size; i++ ) {
					this.accessories.add( null );
				}
			}
		}
	}

	/**
	 * apply hidden property of item and children
	 * 
	 * @param b
	 *            remove or set visible
	 */
	public void setHidden( final boolean b ) {
		// Recurses only into ItemNode children. Other children are not touched.
		hidden = b;
		for ( final BasicObj child : this.getChildren() ) {
			if ( child instanceof ItemNode ) {
				( (ItemNode) child ).setHidden( b );
			}
		}
	}

	public void setBody( final SimpleObj simpleObj ) {
		// The body is required by selectAccessories, addCropMask on a flooring room, and
		// centerInstanceToPos. remove() clears it again.
		this.body = simpleObj;
	}

	public void selectAccessories() {
		// Requires a non-null body and slot array. Recursion goes only into occupied slots whose
		// accessory is not a root.
		this.body.select();
		this.selection = true;
		for ( final ItemNode child : this.accessories ) {
			if ( child != null && !child.root ) {
				child.selectAccessories();
			}
		}
	}

	public void setOrientation( final Model3D.Orientation orientation ) {
		this.orientation = orientation;
		// Only wall adds the 90-degree rotation about X. Setting floor afterwards does not undo
		// it.
		if ( this.orientation == Model3D.Orientation.wall ) {
			this.effectsSimpleObj.setRotation( Vector3.X.cpy(), 90, false );
		}
	}

	/* set poi from data */
	public void setPois( final MaterialInfo pois ) {
		// A null argument keeps the current POI data. Otherwise both lists are replaced with the
		// given list elements.
		if ( pois != null ) {
			final MaterialInfo dest = this.pois;
			dest.configPoints.clear();
			dest.configPoints.addAll( pois.configPoints );
			dest.infoPoints.clear();
			dest.infoPoints.addAll( pois.infoPoints );
		}
	}

	/**
	 * Deselect the root and the shadable children of this item.
	 */
	public void clearSelection() {
		// Deselects the whole root tree, then clears this item's flag and its shadable children.
		this.getRootParent().deselect();
		this.selection = false;
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				obj.deselect();
			}
		}
	}

	/**
	 * Update attribute for the given object but can propagate to children
	 * 
	 * @param all
	 *            , true propagate to components
	 * @param attributeName
	 *            , used to be compared
	 * @param attribute
	 * @param data
	 */
	public <Data> void updateAttribute2( final boolean all, final String attributeName, final Attribute2 attribute,
	        final Data data ) {
		// Shadable is tested first, so a child that is shadable is never recursed into. Furniture2
		// children are recursed only when all is true.
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				( (Shadable) obj ).updateAttribute( attributeName, attribute, data );
			} else if ( all && obj instanceof Furniture2 ) {
				( (Furniture2) obj ).updateAttribute2( true, attributeName, attribute, data );
			}
		}
	}

	/**
	 * Pre-order depth-first traversal: the visitor sees this node before any child.
	 * AccessoryLocator and PoiCollector walks both go through here.
	 */
	@Override
	public void accept( final ObjVisitor v ) {
		v.visit( this );
		for ( final BasicObj obj : this.getChildren() ) {
			obj.accept( v );
		}
	}

	@Override
	public void addCropMask( final boolean cropMask ) {

		// A flooring room crops only its body and children named "fakefloor". Every other case
		// uses the superclass behaviour.
		if ( !this.isARoom() || !this.type.isFlooring ) {
			super.addCropMask( cropMask );
		} else {
			this.crop = cropMask;
			this.body.addCropMask( cropMask );
			for ( final BasicObj obj : this.getChildren() ) {
				if ( obj.getName().equals( "fakefloor" ) ) {
					obj.addCropMask( cropMask );
				}
			}
		}
	}

	@Override
	public void centerInstanceToPos( final Model3D.Orientation orientation ) {
		// Measures how far the body's world box center moved during recentring, then gives the
		// body the negated shift. Example: a move from (0,0,0) to (1,2,0) passes (-1,-2,0) to
		// setPosition.
		final Vector3 before = new Vector3();
		final Vector3 after = new Vector3();
		before.set( this.body.getWorldBoundingBox().center );
		this.body.centerInstanceToPos( orientation );
		after.set( this.body.getWorldBoundingBox().center );
		after.sub( before );
		this.body.setPosition( -after.x, -after.y, -after.z, true );
		this.updateBounding( false, true );
	}

	@Override
	public void computePosToCn( final Model3D.Orientation orientation ) {
		// A wall item is anchored at its -Z face center and any other orientation at its -Y face
		// center. Nothing changes when the box is invalid.
		final OrientedBoundingBox furnitureBB = this.getObjectBoundingBox();
		if ( furnitureBB.isValid() ) {
			this.setPosToCn(
			        orientation == Model3D.Orientation.wall ? furnitureBB.getFaceCenterNegZ() : furnitureBB
			                .getFaceCenterNegY() );
		}
	}

	/**
	 * Attach an accessory on a compatible anchor of this furniture, or on the
	 * furniture found in the scene for the accessory's anchor id.
	 * 
	 * @param child
	 * @param engine
	 * @return
	 * @throws AccessoryException
	 */
	public boolean attachAccessory( final ItemNode child, final ViewerEngine engine,
	        final Map<Furniture2, InnerArray<ItemNode>> allAccessories, final boolean forced,
	        final Model3D.Pose accessoryPose ) throws AccessoryException {

		// Returns false without throwing when there is no child or no slot array. Every throwing
		// path first removes the child.
		if ( child == null || this.accessories == null ) {
			return false;
		}
		final String anchorId = child.code;
		// The child must already have a parent, or this line fails.
		final long furnitureId = child.getParent().furnitureId;

		// No anchor code: the child's accessory types are matched against each anchor's accepted
		// types. Anchors keep the order of the child's types and then the anchor order, so the
		// same anchor can appear once per matching type.
		if ( anchorId == null || anchorId.isEmpty() ) {
			final ObjectList accessoryTypes = child.anchorSet.owner;
			final Array<AnchorData> genAnchors = new Array<>( this.anchorSet.components.size );
			for ( final String type : accessoryTypes.items ) {
				final Array<AnchorData> compatibleAnchors = new Array<>( this.anchorSet.components.size );
				for ( final AnchorData anchor : this.anchorSet.components ) {
					for ( final String anchorType : anchor.accessoryTypes.items ) {
						if ( type.equals( anchorType ) ) {
							if ( !compatibleAnchors.contains( anchor, true ) ) {
								compatibleAnchors.add( anchor );
							}
						}
					}
				}
				genAnchors.addAll( compatibleAnchors );
			}
			AnchorData first = null;
			if ( genAnchors.size == 0 ) {
				Gdx.app.debug( "Accessory not compatible",
				        "No slot with the accessory type and location exists in this furniture" );
			} else {
				if ( genAnchors.size > 1 ) {
					Gdx.app.log( "Accessory not compatible",
					        "Too much slot with the accessory type and location exists in the furniture : get the first one" );
				}
				// When several anchors match, the first one is used and a log line is written.
				first = genAnchors.iterator().next();
			}
			if ( first != null ) {
				final int index = this.anchorSet.components.indexOf( first, true );
				if ( index <= -1 ) {
					child.remove();
					throw new AccessoryException( child, this, "Accessory index error on default anchor" );
				}
				return this.placeAccessory( child, index, first, engine, allAccessories, forced, accessoryPose );
			} else {
				// No local anchor fits, so the attach is delegated to the first child whose class
				// is exactly ItemNode; subclasses are skipped. A refusal there throws. With no
				// such child the method falls through and returns false.
				for ( final BasicObj object : this.getChildren() ) {
					if ( object.getClass() == ItemNode.class ) {
						final ItemNode item = (ItemNode) object;
						if ( !item.attachAccessory( child, engine, allAccessories, forced, accessoryPose ) ) {
							child.remove();
							throw new AccessoryException( child, this, "Accessory is not compatible" );
						}
						return true;
					}
				}
			}
		} else {
			// With an anchor code, the anchor is searched across the entire root tree, so the
			// accessory may land on a different furniture than this one.
			final Furniture2 parent = this.getRootParent();
			if ( parent == null ) {
				child.remove();
				throw new AccessoryException( child, null, "Accessory parent not found : not parent, no scene available" );
			}
			final AccessoryLocator locator = new AccessoryLocator( anchorId, furnitureId, child.anchorSet.owner );
			parent.accept( locator );
			// Items in the scene :
			final Furniture2 foundParent = locator.parent;
			// Anchors (only if Items found above :
			final AnchorData anchor = locator.anchor;
			if ( foundParent != null && anchor != null ) {
				final int index = foundParent.anchorSet.components.indexOf( anchor, true );
				if ( index <= -1 ) {
					child.remove();
					throw new AccessoryException( child, foundParent, "Accessory anchor not found : invalid index" );
				}
				return foundParent.placeAccessory( child, index, anchor, engine, allAccessories, forced, accessoryPose );
			} else {
				child.remove();
				throw new AccessoryException( child, null, "Accessory parent not found" );
			}
		}
		return false;
	}

	public final boolean placeAccessory( final ItemNode child, final int index, final AnchorData first,
	        final ViewerEngine engine, final Map<Furniture2, InnerArray<ItemNode>> allAccessories, final boolean forced,
	        final Model3D.Pose accessoryPose ) {
		// Removes existing item in anchor point :
		final ItemNode existing = this.accessories.get( index );
		if ( existing != null ) {
			if ( engine != null ) {
				engine.notifyCropChanged( existing.getRootParent(), existing, true );
			}
			// When a map is supplied, the evicted item and its flattened subtree are filed in it
			// under the root.
			this.getChildren().removeValue( existing, true );
			if ( allAccessories != null ) {
				this.collectAccessories( allAccessories, existing );
			}
		}
		// Special positioning :
		boolean accepted = true;
		// Without forced, no pose is applied and no overlap test runs; the slot is filled with the
		// child as it is.
		if ( forced ) {
			if ( accessoryPose != null ) {
				final Vector3 diff = accessoryPose.position;
				// With an explicit pose, the child is rotated about its own object bounds center
				// before it is positioned.
				child.rotateAround( accessoryPose.rotation, child.getObjectBounds().center, true );
				child.setPosition( diff.x, diff.y, diff.z, true );
			} else {
				child.setRotation( first.rotation.cpy(), true );
				child.setPosition( first.position.x, first.position.y, first.position.z, true );
				// Mirror the accessory across the anchor's reflection plane
				if ( first.reflectionNormal != null ) {
					// Builds a mirror about the plane through the anchor position with normal n:
					// translate to the point, apply the reflection, translate back. The entries
					// equal I - 2nn^T only when n has unit length. Example: n = (1,0,0) gives
					// diagonal (-1,1,1), which flips x about px.
					final Event event = new Event();
					final Vector3 normal = first.reflectionNormal;
					final float nx = normal.x;
					final float ny = normal.y;
					final float nz = normal.z;
					final float px = first.position.x;
					final float py = first.position.y;
					final float pz = first.position.z;
					event.setIdentity();
					event.translate( px, py, pz );
					// Event.scratch is a shared static buffer. All sixteen entries are overwritten
					// before use, so no earlier contents leak in.
					final float[] values = Event.scratch.values;
					values[Matrix4.M00] = -nx * nx + ny * ny + nz * nz;
					values[Matrix4.M01] = ny * -2 * nx;
					values[Matrix4.M02] = nz * -2 * nx;
					values[Matrix4.M03] = 0.0f;
					values[Matrix4.M10] = ny * -2 * nx;
					values[Matrix4.M11] = nx * nx - ny * ny + nz * nz;
					values[Matrix4.M12] = ny * -2 * nz;
					values[Matrix4.M13] = 0.0f;
					values[Matrix4.M20] = nx * -2 * nz;
					values[Matrix4.M21] = ny * -2 * nz;
					values[Matrix4.M22] = -nz * nz + nx * nx + ny * ny;
					values[Matrix4.M23] = 0.0f;
					values[Matrix4.M30] = 0.0f;
					values[Matrix4.M31] = 0.0f;
					values[Matrix4.M32] = 0.0f;
					values[Matrix4.M33] = 1.0f;
					event.multiply( Event.scratch );
					event.translate( -px, -py, -pz );
					final Matrix4 reflect = new Matrix4( event.values );
					child.setReflection( reflect );
				}

				if ( child.asBasePoint() != null && child.asBasePoint().asConfigPoint() != null ) {
					final ConfigPoint poi = child.asBasePoint().asConfigPoint();
					// The position is recorded after the anchor placement so a config point can
					// return to its slot position.
					poi.originalPosition = poi.getPosition().cpy();
				}
			}
			// Test intersection :
			final Furniture2 room = this.getRootParent();
			// Runs only when options.showLabels is set and the child is movable. The child must
			// already be in the root's tree with a box in getInnerOBBs, or the copy call fails.
			if ( this.options.showLabels && child.movable ) {
				final Map<Furniture2, OrientedBoundingBox> obbs = room.getInnerOBBs();
				final OrientedBoundingBox childOBB = obbs.get( child ).copy();
				final float xd = childOBB.dimensions.x;
				final float yd = childOBB.dimensions.y / 10;
				final float zd = childOBB.dimensions.z / 10;
				// Each dimension is reduced by a tenth so that touching neighbours do not count as
				// overlapping. Example: (2,1,0.5) becomes (1.8,0.9,0.45).
				childOBB.dimensions.set( xd - Math.abs( xd / 10f ), childOBB.dimensions.y - Math.abs( yd ),
				        childOBB.dimensions.z - Math.abs( zd ) );
				childOBB.setFrame( childOBB.center, childOBB.axisX, childOBB.axisY, childOBB.axisZ, childOBB.dimensions,
				        childOBB.pivot );
				// Any intersection with another movable furniture rejects the placement, and the
				// loop stops at the first hit.
				for ( final Furniture2 furniture : obbs.keySet() ) {
					if ( furniture != child && furniture.movable ) {
						final OrientedBoundingBox bb = obbs.get( furniture );
						if ( bb.intersects( childOBB, true ) ) {
							accepted = false;
							break;
						}
					}
				}
			}
		}
		// This block only runs when furnitureAdjustmentEnabled is set and the incoming type implies motion (FOOT).
		// It moves the whole root by the height change.
		if ( ViewerEngine.furnitureAdjustmentEnabled && child.type.accessoryImpliesMotion ) {
			// All boxes are rotated by the inverse root rotation so that Y is measured along the
			// root's own up axis. The base box excludes the incoming child.
			final Quaternion rot = this.getRootParent().getRotation().cpy().conjugate();
			final OrientedBoundingBox unrotatedAndBaseBB = this.getRootParent().getWorldBoundingBoxWithout( child );
			unrotatedAndBaseBB.rotateAboutCenter( rot );
			OrientedBoundingBox removedItemBB = null;
			if ( existing != null ) {
				removedItemBB = existing.getObjectBounds();
				removedItemBB.rotateAboutCenter( rot );
				// The removed box is expressed at the incoming child's world position.
				removedItemBB.moveBy( child.getWorldPosition() );
			}
			final OrientedBoundingBox incomingItemBB = child.getExternalModelBB();
			incomingItemBB.rotateAboutCenter( rot );

			final Vector3 moveVector = new Vector3();
			final Vector3 baseBBTopCenter = unrotatedAndBaseBB.getFaceCenterNegY();

			// When the incoming box's center plus half its height along axisY satisfies isAtMost
			// against the base box's -Y face (with 1 as the tolerance argument), the root shifts
			// by the height change. Example: a removed height of 10 and an incoming height of 15
			// gives +5 on Y.
			if ( incomingItemBB != null && incomingItemBB.isValid() ) {
				final Vector3 incomingBase = incomingItemBB.center.cpy().add(
				        incomingItemBB.axisY.cpy().setLength( incomingItemBB.dimensions.y / 2 ) );
				if ( GeometryUtils.isAtMost( incomingBase.y, baseBBTopCenter.y, 1f ) ) {
					if ( removedItemBB != null && removedItemBB.isValid() ) {
						if ( incomingItemBB.isValid() ) {
							moveVector.add( Vector3.Y.cpy().scl(
							        incomingItemBB.dimensions.y - removedItemBB.dimensions.y ) );
						} else {
							moveVector.add( Vector3.Y.cpy().scl( -removedItemBB.dimensions.y ) );
						}
					} else {
						if ( incomingItemBB.isValid() ) {
							moveVector.add( Vector3.Y.cpy().scl( incomingItemBB.dimensions.y ) );
						}
					}
				}
				final Vector3 incomingBottomCenter = incomingItemBB.getFaceCenterNegY();
				if ( removedItemBB != null && removedItemBB.isValid() ) {
					// The bottom faces are also aligned: the removed bottom y minus the incoming
					// bottom y is added to the shift.
					moveVector.add( 0, removedItemBB.getFaceCenterNegY().y - incomingBottomCenter.y, 0 );
				}
			} else {
				// When the incoming box is unusable, only the height of the removed item is taken
				// away, and only if that item's top satisfies the same isAtMost check.
				if ( removedItemBB != null && removedItemBB.isValid() ) {
					final Vector3 oldTopY = new Vector3().set( removedItemBB.center )
					        .add( Vector3.Y.cpy().scl( removedItemBB.dimensions.y / 2 ) );
					if ( GeometryUtils.isAtMost( oldTopY.y, baseBBTopCenter.y, 1f ) ) {
						moveVector.add( Vector3.Y.cpy().scl( -removedItemBB.dimensions.y ) );
					}
				}
			}
			// Move this Furniture :
			this.getRootParent().setPosition( moveVector.x, moveVector.y, moveVector.z, true );
			// Also move shadows accordingly :
			moveVector.scl( -1 );
			// Shadows receive the opposite shift. Example: a root moved +5 on Y translates its
			// shadows by -5.
			this.getRootParent().translateShadows( moveVector.x, moveVector.y, moveVector.z );
		}
		// Place on slot :
		if ( accepted ) {
			// Place accessory in slots :
			this.accessories.set( index, child );
			// A non-null anchor parent is taken to mean this node is an ItemNode, and the cast
			// relies on that.
			if ( this.getAnchorParent() != null ) {
				( (ItemNode) this ).clearDebugFlag();
			}
			// Find depth in tree :
			if ( child.getParent() != null ) {
				// index2 records depth: one more than an ItemNode parent's depth, 1 under any
				// other parent, and 0 with no parent.
				if ( child.getParent() instanceof ItemNode ) {
					child.index2 = ( (ItemNode) child.getParent() ).index2 + 1;
				} else {
					child.index2 = 1;
				}
			} else {
				child.index2 = 0;
			}
			return true;
		} else {
			// On rejection the child is removed, and the evicted occupant is handed back to
			// engine.onObjectAdded.
			this.removeChild( child );
			// Restore previously hidden item :
			if ( existing != null && engine != null ) {
				engine.onObjectAdded( existing );
			}
		}
		return false;
	}

	@Override
	public OrientedBoundingBox getExternalModelBB() {
		// Union of the world boxes of the shadable children plus, recursively, the boxes of
		// non-root ItemNode children. With no such children, only the reset box remains.
		final OrientedBoundingBox result = new OrientedBoundingBox();
		result.reset();
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				result.include( obj.getWorldBoundingBox() );
			} else if ( obj instanceof ItemNode && !( (ItemNode) obj ).root ) {
				result.include( obj.getExternalModelBB() );
			}
		}
		return result;
	}

	/**
	 * @return bounding boxes of this furniture and of its {@link ItemNode}
	 *         children
	 */
	@Override
	public Map<Furniture2, OrientedBoundingBox> getInnerOBBs() {
		// Every shadable child stores its box under the same key, this, so with several shadable
		// children the last one wins. Nested ItemNode maps are merged in.
		final Map<Furniture2, OrientedBoundingBox> objs = new HashMap<>();
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				objs.put( this, obj.getWorldBoundingBox() );
			} else if ( obj instanceof ItemNode ) {
				objs.putAll( obj.getInnerOBBs() );
			}
		}
		return objs;
	}

	public boolean applyShadeToChildren( final AssetDescriptor2 shaderDescriptor, final InnerArray<String> zoneIds,
	        final boolean mainFurniture ) {
		// The &= operator keeps applying the shade after a failure. The result is true only if
		// every call succeeds, and true when there are no children. Recursion into Furniture2
		// children happens only for the main furniture.
		boolean result = true;
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				result &= obj.applyShade( shaderDescriptor, zoneIds );
			} else if ( mainFurniture && obj instanceof Furniture2 ) {
				result &= ( (Furniture2) obj ).applyShadeToChildren( shaderDescriptor, zoneIds, true );
			}
		}
		return result;
	}

	public void updateBounds() {
		final OrientedBoundingBox panelObb = this.getObjectBounds();
		if ( panelObb.isValid() ) {
			// The point reached is center + half Y along axisY + half X along axisX - half Z along
			// axisZ. Example: center (0,0,0), dimensions (2,4,6) and aligned axes give (1,2,-3).
			// Nothing changes when the box is invalid.
			this.localCenter.set(
			        new Vector3( panelObb.center ).add( panelObb.axisY.cpy().setLength( panelObb.dimensions.y / 2 ) )
			                .add( panelObb.axisX.cpy().setLength( panelObb.dimensions.x / 2 ) )
			                .add( panelObb.axisZ.cpy().scl( -1 ).setLength( panelObb.dimensions.z / 2 ) ) );
			this.worldCenter.set( this.localCenter ).mul( this.getMatrix() );
		}
	}

	/**
	 * Create attribute for the given obj
	 * 
	 * @param all
	 *            , true propagate to children
	 * @param attribute
	 * @param data
	 */
	public <Data> void createAttributes( final boolean all, final Attribute2 attribute, final Data data ) {
		// Shadable children receive the attribute. Furniture2 children are recursed only when all
		// is true.
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				( (Shadable) obj ).createAttribute( attribute, data );
			} else if ( all && obj instanceof Furniture2 ) {
				( (Furniture2) obj ).createAttributes( true, attribute, data );
			}
		}
	}

	/**
	 * Create attribute for the given obj
	 * 
	 * @param all
	 *            , true propagate to children
	 * @param shaderName
	 *            , used to be compared
	 * @param attribute
	 * @param data
	 */
	public <Data> void createZonedAttributes( final boolean all, final String shaderName, final Attribute2 attribute,
	        final Data data ) {
		// Same recursion rule as createAttributes, with shaderName passed through to each shadable
		// child.
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				( (Shadable) obj ).createAttribute( shaderName, attribute, data );
			} else if ( all && obj instanceof Furniture2 ) {
				( (Furniture2) obj ).createZonedAttributes( true, shaderName, attribute, data );
			}
		}
	}

	/**
	 * Create the config and info POIs from the POI data. Config POIs are also
	 * copied onto the zones of shadable children that are listed in zoneIds.
	 */
	public void createPois() {
		if ( this.pois != null ) {
			// Each new config point is positioned from its data, given a normal and hidden before
			// it is linked to anchors.
			for ( final ConfigPointData configPointData : this.pois.configPoints ) {
				final ConfigPoint configPoint = new ConfigPoint( configPointData, this );
				configPoint.stored = configPointData.stored;
				configPoint.strictMatch = configPointData.strictMatch;
				copyTransform( configPointData, configPoint );
				configPoint.updateNormal();
				configPoint.hide();
				// add anchor in nodePoi anchorNames if not yet present
				final EntityData anchorSet = this.anchorSet;
				// Every anchor id that matches an anchor (case-insensitively) contributes that
				// anchor's name. Ids with no match add nothing, so the two list sizes differ.
				for ( final String anchorId : configPoint.anchorIds ) {
					for ( final AnchorData anchorData : anchorSet.components ) {
						if ( anchorData.id.equalsIgnoreCase( anchorId ) ) {
							configPoint.anchorNames.add( anchorData.name );
							break;
						}
					}
				}
				// The size mismatch is logged only when the point cannot be placed. Nothing is
				// thrown.
				if ( !configPoint.canPlace() ) {
					if ( configPoint.anchorIds.size() != configPoint.anchorNames.size() ) {
						Gdx.app.error( "ConfigPoi Error", "Parsing error in anchor names: an anchor id was not found for POI " + configPoint.getName() );
					}
				}
				// Copies are made unless the point is stored with exactly one anchor id. Zones
				// come from each ShadableObj child, or from the point's anchor ids when it is
				// stored with several ids.
				if ( !configPoint.stored || configPoint.anchorIds.size() != 1 ) {
					final Array<BasicObj> children = this.getChildren();
					for ( int i = 0; i < children.size; i++ ) {
						final BasicObj obj = children.get( i );
						if ( obj instanceof ShadableObj ) {
							for ( final String pZ : ( ( configPoint.anchorIds.isEmpty() || !configPoint.stored ) ? ( (ShadableObj) obj )
							        .getZoneIds() : configPoint.anchorIds ) ) {
								// Only zones listed in zoneIds get copies. A zone that already has
								// a ConfigPoint child with exactly that single anchor id is
								// skipped.
								if ( this.zoneIds.contains( pZ ) ) {
									boolean found = false;
									for ( final BasicObj subChild : this.getChildren() ) {
										if ( subChild instanceof ConfigPoint ) {
											final ConfigPoint ip = (ConfigPoint) subChild;
											if ( ip.anchorIds.size() == 1 && ip.anchorIds.get( 0 ).equals( pZ ) ) {
												found = true;
												break;
											}
										}
									}
									if ( !found ) {
										// create a copy
										final PhysicsComponent c = (PhysicsComponent) ( (ShadableObj) obj )
										        .getComponent( PhysicsSystem.TYPE_ID );
										final ConfigPoint cp = new ConfigPoint( pZ, this );
										final Vector32 v = c.body.getVector( pZ );
										cp.setPosition( v.x, v.y, v.z, true );
										cp.updateNormal();
										cp.hide();
										cp.copied = true;
									}
								}
							}
						}
					}
				}
			}
			for ( final InfoPointData infoPointData : this.pois.infoPoints ) {
				final InfoPointObj infoPoint = new InfoPointObj( infoPointData, this );
				copyTransform( infoPointData, infoPoint );
				final Quaternion normalRotation = infoPoint.getRotation().cpy().conjugate();
				// The normal is the Z axis rotated by the inverse of the info point's rotation,
				// then normalized.
				infoPoint.normal.set( Vector3.Z.cpy().mul( normalRotation ).nor() );
				infoPoint.hide();
			}
		}
	}

	/**
	 * Clear flag for POIs parts drawed
	 */
	public void clearPoiFlag() {
		// Lets the POI parts be redrawn on the next pass.
		this.poiState.partsCache = false;
	}

	/**
	 * Find the item matching the furniture Id
	 *
	 * @param furnitureId
	 * @return
	 */
	public ItemNode findByFurnitureId( final long furnitureId ) {
		// Depth-first search: each ItemNode child is compared, then its subtree, before the next
		// child. This node itself is never compared.
		for ( final BasicObj basicObj : this.getChildren() ) {
			// only for the composition Furniture/ItemNode
			if ( basicObj instanceof ItemNode ) {
				final ItemNode item = (ItemNode) basicObj;
				if ( item.furnitureId == furnitureId ) {
					return item;
				}
				final ItemNode child = item.findByFurnitureId( furnitureId );
				if ( child != null ) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * POIs collected from the root
	 *
	 * @return List<BasePoint>
	 *
	 */
	public InnerArray<BasePoint> getPoisOfRoot() {
		// A new collector walks the whole root tree on each call. An empty array of capacity 16 is
		// returned when there is no root.
		final Furniture2 root = this.getRootParent();
		if ( root != null ) {
			final PoiCollector collector = new PoiCollector();
			root.accept( collector );
			return collector.poisOfRoot;
		}
		return new InnerArray<>( 16 );
	}

	/**
	 * All POIs collected from the root
	 *
	 * @return List<BasePoint>
	 *
	 */
	public InnerArray<BasePoint> getAllPoisOfRoot() {
		// Same walk as getPoisOfRoot, but returns the collector's allPoisOfRoot list.
		final Furniture2 root = this.getRootParent();
		if ( root != null ) {
			final PoiCollector collector = new PoiCollector();
			root.accept( collector );
			return collector.allPoisOfRoot;
		}
		return new InnerArray<>( 16 );
	}

	public Furniture2 asMovable() {
		// The same showLabels option gates the overlap test in placeAccessory.
		return this.options.showLabels ? this : null;
	}

	@Override
	public void remove() {
		// The body is cleared before the superclass removal. Later calls that use the body, such
		// as selectAccessories, then fail.
		this.body = null;
		super.remove();
	}

	/**
	 * Get the child POI of the accessory
	 *
	 * @param node
	 * @return
	 */
	public ConfigPoint findPoiFor( final ItemNode node ) {

		// Scans direct children only, and returns the first config point whose anchorItem is the
		// given node.
		for ( final BasicObj basicObj : this.getChildren() ) {
			if ( basicObj.asBasePoint() != null && basicObj.asBasePoint().asConfigPoint() != null ) {
				final ConfigPoint configPoint = basicObj.asBasePoint().asConfigPoint();
				if ( configPoint.anchorItem == node ) {
					return configPoint;
				}
			}
		}
		return null;
	}

	@Override
	public void clearAll() {}

	@Override
	public void setAsRoom( final boolean isInRoom ) {
		// Children receive the resulting isARoom value rather than the raw argument.
		super.setAsRoom( isInRoom );
		for ( final BasicObj child : this.getChildren() ) {
			if ( child instanceof SimpleObj ) {
				( (SimpleObj) child ).setAsRoom( this.isARoom() );
			}
		}
	}

	@Override
	public Furniture2 getRootParent() {
		// The cast assumes the root is a Furniture2; any other root type throws
		// ClassCastException.
		return (Furniture2) super.getRootParent();
	}

	@Override
	public Furniture2 getParent() {
		return (Furniture2) super.getParent();
	}

	/**
	 * Anchor parent of an accessory; null for a plain furniture.
	 *
	 * @return
	 */
	public ItemNode getAnchorParent() {
		// detachAccessory, placeAccessory and getAnchorMax branch on this value.
		return null;
	}

	/**
	 * Greatest offset of the anchored accessories, per axis, added to this
	 * offset
	 *
	 * @return
	 */
	public Vector3 getAnchorMax() {
		// Starts at zero, so negative offsets never lower the result. Example: offsets (1,0,2) and
		// (3,-1,0) with an own offset of (0,5,0) give (3,5,2).
		final Vector3 point = new Vector3();
		if ( this.accessories != null ) {
			for ( final BasicObj node : this.accessories ) {
				if ( node != null && ( (Furniture2) node ).getAnchorParent() != null ) {
					final ItemNode other = (ItemNode) node;
					if ( other.offset.x > point.x ) {
						point.x = other.offset.x;
					}
					if ( other.offset.y > point.y ) {
						point.y = other.offset.y;
					}
					if ( other.offset.z > point.z ) {
						point.z = other.offset.z;
					}
				}
			}
		}
		return point.add( this.offset );
	}

	/**
	 * True if this item or one of its descendants is hidden
	 *
	 * @return
	 */
	public boolean isHiddenInTree() {
		// Returns true at the first hidden node found in the ItemNode subtree.
		if ( this.hidden ) {
			return true;
		}
		for ( final BasicObj child : this.getChildren() ) {
			if ( child instanceof ItemNode ) {
				if ( ( (ItemNode) child ).hidden ) {
					return true;
				}
				if ( ( (ItemNode) child ).isHiddenInTree() ) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Recursively apply this translation on all sub-shadows
	 *
	 * @param x
	 * @param y
	 * @param z
	 */
	public void translateShadows( final float x, final float y, final float z ) {
		// ItemNode children whose type does not imply motion are recursed and then skipped. Motion
		// types and every other child get SimpleObj.translateShadows only when they are a
		// SimpleObj.
		for ( final BasicObj child : this.getChildren() ) {
			if ( child instanceof ItemNode ) {
				if ( !( (ItemNode) child ).type.accessoryImpliesMotion ) {
					( (ItemNode) child ).translateShadows( x, y, z );
					continue;
				}
			}
			if ( child instanceof SimpleObj ) {
				( (SimpleObj) child ).translateShadows( x, y, z );
			}
		}
	}

	/**
	 * Object bounding box enclosing the shadable children
	 */
	public OrientedBoundingBox getObjectBounds() {
		// Union of the object-space boxes of the shadable children. The result is invalid when
		// there are none.
		final OrientedBoundingBox panelOBB = new OrientedBoundingBox();
		for ( final BasicObj obj : this.getChildren() ) {
			if ( obj instanceof Shadable ) {
				panelOBB.include( obj.getObjectBoundingBox() );
			}
		}
		return panelOBB;
	}

	/**
	 * Recompute the world center after the matrix update
	 *
	 */
	@Override
	public void updateMatrix() {
		super.updateMatrix();
		// Guards against calls made before the field initializers have run, such as a call from a
		// superclass constructor.
		if ( this.worldCenter != null && this.localCenter != null ) {
			this.worldCenter.set( this.localCenter ).mul( this.getMatrix() );
		}
	}

	public Furniture2 findById( final long furnitureId ) {
		// -1 returns this node. Among direct children the last match wins; failing that, the last
		// non-null result from the recursive pass wins.
		if ( furnitureId == -1 || this.furnitureId == furnitureId ) {
			return this;
		} else {
			/**
			 * brute force: find the Furniture in the first 'line' of children, or
			 * fallback on explicit recursion
			 */
			Furniture2 result = null;
			for ( final BasicObj child : this.getChildren() ) {
				if ( child instanceof Furniture2 ) {
					final Furniture2 future = (Furniture2) child;
					if ( future.furnitureId == furnitureId ) {
						result = future;
					}
				}
			}
			if ( result == null ) {
				for ( final BasicObj child : this.getChildren() ) {
					if ( child instanceof Furniture2 ) {
						final Furniture2 future = ( (Furniture2) child ).findById( furnitureId );
						if ( future != null ) {
							result = future;
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Collects only direct children that are config points. Info points and nested points are left
	 * out.
	 */
	public InnerArray<BasePoint> getPoiList() {
		final InnerArray<BasePoint> poiList = new InnerArray<>( 16 );
		for ( final BasicObj child : this.getChildren() ) {
			if ( child.asBasePoint() != null && child.asBasePoint().asConfigPoint() != null ) {
				final ConfigPoint poi = (ConfigPoint) child;
				poiList.add( poi );
			}
		}
		return poiList;
	}
}
