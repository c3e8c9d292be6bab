package app.flooring.poi;

import com.badlogic.gdx.math.Vector3;

import engine.collections.InnerArray;
import app.poi.controller.PoiController.PoiState;
import app.poi.controller.UiSettings;
import app.engine.poi.ConfigPointData;
import app.report.text.PoiText;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.ui.picking.GeometryUtils;
import app.ui.picking.ObjVisitor;
import collision.obb.OrientedBoundingBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A POI point that can put a room object on it
 */

public class ConfigPoint extends BasePoint {
	/**
	 * Position this point returns to when it is detached.
	 */
	public Vector3 originalPosition;

	public enum DisplayMode {
		ADD_ACCESSORY,
		CONFIG,
		SHADE
	}

	// Ids of items that can be installed at that point
	final public List<String> anchorIds;
	// Names of items that can be installed at that point
	final public List<String> anchorNames;

	// Item that's currently installed at this point
	public ItemNode anchorItem;
	/**
	 * Whether the anchor ids must match strictly.
	 */
	public boolean strictMatch;

	// Whether the point is ready regardless of the parent's placement
	public boolean ready;

	@Override
	public void accept (ObjVisitor visitor) {
		visitor.visitConfigPoint(this);
	}

	// Describes how the point should be displayed
	public DisplayMode displayMode;
	public boolean copied;
	public boolean stored;
	public boolean enabled = true;


	/**
	 * Creates a point from its description.
	 */
	public ConfigPoint (ConfigPointData description, Furniture2 parent) {
		super(parent);

		// Uses the description's list itself, so adding ids later changes the description too.
		this.anchorIds = description.anchorIds;
		this.anchorNames = new ArrayList<>();
		this.ready = true;
		setName(description.name);
		addIconComponent(PoiKind.CONFIG_POI);

		// Points with no expected item are shaded rather than offering an add action.
		if (this.anchorIds.isEmpty()) {
			this.displayMode = DisplayMode.SHADE;
		} else {
			this.displayMode = DisplayMode.ADD_ACCESSORY;
		}
	}

	/**
	 * A stripped-down constructor for POI stored locally.
	 *
	 * @param anchorId
	 * @param parent
	 */
	public ConfigPoint (String anchorId, Furniture2 parent) {
		super(parent);

		this.anchorNames = new ArrayList<>();
		this.ready = true;
		addIconComponent(PoiKind.CONFIG_POI);

		// anchorIds is set after addIconComponent, so the icon cannot rely on it during
		// construction.
		this.anchorIds = new ArrayList<String>();
		this.anchorIds.add(anchorId);
		this.displayMode = DisplayMode.SHADE;
		// Marks the point as locally stored; canPlace treats stored points with no ids
		// differently.
		this.stored = true;
	}

	@Override
	public ConfigPoint asConfigPoint () {
		return this;
	}

	/**
	 * Restores the previous state and reapplies the display mode.
	 */
	@Override
	public void restoreType () {
		setPoiType(previousType);
		// Reapplies the current display mode so the icon matches the restored state.
		setDisplayMode(displayMode);
	}

	/**
	 * Keeps the anchor shape consistent when applying scale operation to pencil icon
	 *
	 * @param scale value can be 1 or 0.5 or 0
	 */
	@Override
	public void setComponentScale (float scale) {
		if (!autoPosition) {
			// Points that are not auto-positioned always get scale 0 and stay hidden whatever is
			// asked.
			super.setComponentScale(0);
		}
		else {
			super.setComponentScale(scale);
		}
	}

	/**
	 * Changes this POI's state and makes sure the representation matches it.
	 *
	 * @param candidateOdd The new state of the POI.
	 */
	@Override
	public void setPoiType (final PoiState candidateOdd) {
		super.setPoiType(candidateOdd);
		// The mode is reapplied because the icon depends on both state and display mode.
		setDisplayMode(displayMode);
	}

	/**
	 * Recomputes the normal from the point's rotation.
	 */
	public void updateNormal () {
		// The normal is the local Z axis turned by the point's rotation, normalized.
		normal.set(Vector3.Z.cpy().mul(getRotation().cpy()).nor());
	}

	/**
	 * @return Whether this anchor has an item pinned to it already.
	 */
	public boolean isAnchored () {
		return anchorItem != null;
	}

	/**
	 * @return Whether this point is currently able to receive its desired item.
	 */
	public boolean isReady () {
		// Points whose parent does not require placement are always ready.
		return !getParent().options.grouped || ready;
	}

	// -- Methods --

	/**
	 * @return Whether the correct product can be put on this plane
	 */
	public boolean canPlace () {
		Furniture2 parent = getParent();

		// A stored point keeps its ids list; with no ids it depends only on the parent having
		// zones.
		if (stored && anchorIds.isEmpty()) {
			// Local POI without expected item: the parent must have zones
			return !parent.zoneIds.isEmpty();
		} else if (isAnchored()) {
			// Anchored POI: the item must be pinned and have zones
			ItemNode item = anchorItem;
			// An anchored item must be pinned and have zones, whatever the anchor ids say.
			return item.pinned && !item.zoneIds.isEmpty();
		}
		return GeometryUtils.containsAny(parent.zoneIds, anchorIds, strictMatch);
	}

	/**
	 * Modifies the POI behavior according to whether it has been anchored or not.
	 *
	 * @param anchor New anchor item.
	 */
	public void attachTo (ItemNode anchor, InnerArray<BasePoint> pois, boolean update, UiSettings.UiMode uiMode) {
		// A null anchor detaches; when update is false the point returns to originalPosition,
		// which must be set.
		if (anchor == null) {
			anchorItem = null;
			if (!update) {
				setPosition(originalPosition.x, originalPosition.y, originalPosition.z, false);
			}
			setDisplayMode(DisplayMode.ADD_ACCESSORY);
			autoPosition = true;

		} else if (update) {
			// Referenced item
			anchorItem = anchor;

			// With ALL_POI the point keeps following the screen projection even when anchored.
			if (uiMode != UiSettings.UiMode.ALL_POI && anchor.getObjectBounds().isValid()) {
				autoPosition = false;
			}
			setDisplayMode(DisplayMode.CONFIG);

		} else {
			OrientedBoundingBox bbox = anchor.getWorldBoundingBox();
			if (bbox.isValid()) {
				Vector3 position = new Vector3();
				// Puts the point on the box's minimum corner, moved halfway along its Z axis: a
				// 40-unit-deep box gives 20.
				position.set(bbox.cornerMinMinMin);
				position.add(bbox.getAxisZ().scl(bbox.dimensions.z / 2f));
				setPosition(position.x, position.y, position.z, false);

				// Shift the point if another POI is at the same position
				Vector3 thisPosition = getWorldPosition();

				Vector3 position1 = new Vector3();
				for (int i = 0; i < pois.size; ++i) {
					position1.set(pois.get(i).getWorldPosition());
					// Another point counts as a clash when it is visible or belongs to the same
					// anchor and lies within a tenth of the box's x and y size.
					if (
									pois.get(i) != this &&
													(pois.get(i).scale > 0.001f ||
																	pois.get(i).getParent() == anchor) &&
													Math.abs(thisPosition.x - position1.x) < bbox.dimensions.x / 10
													&& Math.abs(thisPosition.y - position1.y) < bbox.dimensions.y / 10
									) {
						// Only the first clash found is handled, by a shift of a tenth of the box
						// width along its X axis.
						position = bbox.getAxisX().scl(bbox.dimensions.x / 10);
						setPosition(position.x, position.y, position.z, true);
						break;
					}
				}

				anchorItem = anchor;
				autoPosition = false;
			} else {
				// An invalid box leaves the point unanchored at its original position.
				anchorItem = null;
				setPosition(originalPosition.x, originalPosition.y, originalPosition.z, false);
				setDisplayMode(DisplayMode.ADD_ACCESSORY);
			}
		}
	}

	/**
	 * Updates which icon the user sees.
	 *
	 * @param nextDisplayMode Future display mode.
	 */
	public void setDisplayMode (DisplayMode nextDisplayMode) {
		displayMode = nextDisplayMode;
		PositionedComponent representation = (PositionedComponent) getComponent(Scene2D.typeId);
		// Only an exact PoiText has its mode updated; the field changes in every case.
		if (representation != null && representation.getClass() == PoiText.class) {
			((PoiText) representation).updateMode(poiType, nextDisplayMode);
		}
	}

	@Override
	public String toString () {
		// With "copied" set the name reads "ConfigPointcopied", with no space between.
		return new StringBuilder().append("ConfigPoint").
						append(copied ? "copied" : "").
						append(" (anchorIds : ").append(anchorIds).
						append(", anchorNames : ").append(anchorNames).
						append(")").toString();
	}


}
