package app.flooring.poi;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.cupboard.ComposedFurniture;
import app.cupboard.door.CupboardDoor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.ui.picking.TextureAssets;
import app.geom.vector3.Vector32;
import app.geom.vector4.Colors;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.poi.controller.PoiController.PoiState;
import app.render.attribute.AssetDescriptor2;
import app.render.lines.LineMesh;
import app.render.shader.wrapper.RenderContext2.IntersectionMode;
import app.render.shader.wrapper.RenderContext2.RayConfig;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.report.text.PoiText;
import app.scene.widget.PositionedComponent;
import app.scene.widget.Scene2D;
import app.ui.picking.ObjVisitor;
import collision.obb.OrientedBoundingBox;

/**
 * An object "stuck" on the model, shown as an icon at its projected screen position.
 */
public abstract class BasePoint extends SimpleObj {

	/**
	 * Basic type of points of interests.
	 */
	public static enum PoiKind {
		CONFIG_POI,
		INFO_POI
	}

	// Asset to use to draw this POI if it has a config option
	public static final AssetDescriptor2 configIcon;
	// Asset to use to draw this POI if it has only info
	public static final AssetDescriptor2 infoIcon;
	// Dimensions used for collision
	public static final Vector3 boxSize;

	static {
		// Both point kinds use the same icon asset.
		configIcon = TextureAssets.icon("poic_add.png");
		infoIcon = TextureAssets.icon("poic_add.png");
		boxSize = new Vector3(10f, 10f, 10f);
	}

	/**
	 * Normal to the surface this point relies on.
	 */
	public final Vector3 normal;
	public float scale;
	public boolean autoPosition;
	/**
	 * Projected position of this point.
	 */
	public final Vector2 projectedPos;
	/**
	 * Contains the last screen space projection of this POI's position.
	 */
	public final Vector2 lastProjectedPos;
	public OrientedBoundingBox boundingBox;
	public PoiState poiType;

	public Vector2 screenPos;
	public Vector2 screenPosCopy;

	public PoiState previousType;


	/**
	 * Prevents the representation component from displaying.
	 */
	@Override
	public void hide () {
		// Points in debug state ignore hide and show, so their visibility stays fixed.
		if (poiType == PoiState.POI_DEBUG) {
			return;
		}
		super.hide();
	}

	/**
	 * Allows the representation component to display.
	 */
	@Override
	public void show () {
		if (poiType == PoiState.POI_DEBUG) {
			return;
		}
		super.show();
	}

	public BasePoint (BasicObj parent) {
		super(parent);
		this.normal = new Vector3();
		this.projectedPos = new Vector2();
		this.lastProjectedPos = new Vector2();

		this.screenPos = new Vector2();
		this.screenPosCopy = new Vector2();
		this.autoPosition = true;
	}

	/**
	 * Allows an object of type Poi Point to be visited by another object.
	 *
	 * @param visitor
	 */
	@Override
	public void accept (ObjVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * @return A box that encloses the selection around the bounds of this SimpleObj.
	 */
	@Override
	public OrientedBoundingBox getObjectBoundingBox () {
		// The box center is pushed along the normal by half the box size projected on it; for a
		// 10-unit box and a unit normal along one axis that is 5.
		return new OrientedBoundingBox(
				getPosition().cpy().add(normal.cpy().setLength(boxSize.dot(normal) / 2)),
				normal,
				boxSize
		);
	}

	/* Methods */

	/**
	 * Creates the box on first call, and moves it along whenever the point's world position changed.
	 *
	 * @param perspectiveMatrix
	 * @param oneDivideByCameraDensity
	 * @return The boundingBox that will be evaluated on virtual clicks on the screen.
	 */
	@Override
	public OrientedBoundingBox getWorldBoundingBox (Matrix4 perspectiveMatrix, Vector3 oneDivideByCameraDensity) {
		// The box is built once and only recomputed when the world position differs from its
		// pivot; a change of rotation alone leaves it as is.
		if (boundingBox == null) {
			boundingBox = new OrientedBoundingBox(getWorldPosition(), getWorldNormal(), boxSize);
			boundingBox.center.set(getWorldPosition());
			boundingBox.rotate(getRootParent().getWorldRotation());
			// Here the offset is a third of the projected size, unlike the half used by
			// getObjectBoundingBox: 10/3 for a unit axis normal.
			boundingBox.moveBy(getWorldNormal().setLength(boxSize.dot(normal) / 3));
		} else if (!boundingBox.getPivot().equals(getWorldPosition())) {
			boundingBox.setPivot(getWorldPosition());
			boundingBox.center.set(getWorldPosition());
			boundingBox.rotate(getRootParent().getWorldRotation());
			boundingBox.moveBy(getWorldNormal().setLength(boxSize.dot(normal) / 3));
		}
		return boundingBox;
	}

	/**
	 * Projects the point on the screen and moves its icon there.
	 */
	@Override
	public void update (CameraProvider cameraProvider) {
		// get 2D position from world position and camera viewport information
		PositionedComponent representation = (PositionedComponent) getComponent(Scene2D.typeId);
		// Points with autoPosition off keep the screen position they were given.
		if (autoPosition == true && representation != null) {
			Vector3 sceneWorldPos = getWorldPosition();
			Vector32 projected = cameraProvider.camera.project(sceneWorldPos.x, sceneWorldPos.y, sceneWorldPos.z);
			screenPos.x = projected.x;
			screenPos.y = projected.y;
			screenPosCopy.x = projected.x;
			screenPosCopy.y = projected.y;
			lastProjectedPos.x = projected.x;
			lastProjectedPos.y = projected.y;

			ConfigPoint configPoint = asConfigPoint();
			if (configPoint != null) {
				// A config point that is not ready is shrunk to scale 0 unless it is in debug
				// state; nothing here restores the scale once it becomes ready.
				if (!configPoint.isReady() && poiType != PoiState.POI_DEBUG) {
					setComponentScale(0);
				}
			}
			// Move to that position
			representation.setPosition(projected.x, projected.y);
		}

	}

	/**
	 * Points are never hit by rays.
	 *
	 * @param pickRay A ray going from the camera's position into the 3D world.
	 */
	@Override
	public RayConfig intersect (Ray pickRay) {
		// Always DEFAULT, so picking never hits a point through rays.
		return RayConfig.DEFAULT;
	}

	@Override
	public Furniture2 getParent () {
		return (Furniture2) super.getParent();
	}

	public void addIconComponent (PoiKind poiKind) {

		PoiText.Params icon;
		switch (poiKind) {
			case CONFIG_POI:
				// scale must be set before this call, since it is passed into the icon parameters.
				icon = new PoiText.Params(configIcon, poiKind, scale);
				break;
			case INFO_POI:
				icon = new PoiText.Params(infoIcon, poiKind, scale);
				break;
			default:
				throw new GdxRuntimeException("[ Basepoint ] : Erreur POIRepresentation");
		}

		// The icon starts at the last projected screen position, which is (0, 0) before the first
		// update.
		icon.offset.x = screenPosCopy.x;
		icon.offset.y = screenPosCopy.y;


		ComponentRegistry.getInstance().attachSystems(this, icon);
	}

	/**
	 * Returns the normal of this point in world coordinates.
	 * Under composed furniture and cupboard doors the root's rotation is used, else the parent's body rotation.
	 */
	public Vector3 getWorldNormal () {
		if (getParent() == null) {
			return normal.cpy();
		}
		// For these parent types the root's local rotation is used, not the parent's body world
		// rotation.
		if (getParent() instanceof ComposedFurniture || getParent() instanceof CupboardDoor) {
			return normal.cpy().mul(getRootParent().getRotation());
		}
		return normal.cpy().mul(getParent().body.getWorldRotation());
	}

	/**
	 * Returns the POI point as a ConfigPoint, or null if it is not one.
	 */
	public ConfigPoint asConfigPoint () {
		// The base class always returns null; ConfigPoint overrides it to return itself.
		return null;
	}

	public void restoreType () {
		// previousType holds only one step, so two restores in a row swap between the last two
		// states.
		setPoiType(previousType);
	}

	/**
	 * Keeps the anchor shape consistent when applying scale operation to pencil icon
	 *
	 * @param scale value can be 1 or 0.5 or 0
	 */
	public void setComponentScale (float scale) {
		this.scale = scale;
		PositionedComponent representation = (PositionedComponent) getComponent(Scene2D.typeId);
		// Only an exact PoiText gets the new scale; subclasses are left unchanged, though the
		// field is still stored.
		if (representation != null && representation.getClass() == PoiText.class) {
			((PoiText) representation).scale = scale;
		}
	}

	/**
	 * Changes this POI's state and remembers the previous one.
	 * In debug state a line along the normal is added to the point.
	 *
	 * @param candidateOdd The new state of the POI.
	 */
	public void setPoiType (final PoiState candidateOdd) {
		// Saved before the change so restoreType can return to it.
		previousType = poiType;
		poiType = candidateOdd;
		// Each switch to debug adds another 50-unit magenta line; lines are not removed when the
		// state changes back.
		if (candidateOdd == PoiState.POI_DEBUG && getComponent(Scene2D.typeId) != null) {
			Vector3 worldPosition = getWorldPosition();

			Vector3 end = worldPosition.cpy().add(getWorldNormal().setLength(50));
			LineMesh line = new LineMesh();
			line.addLine(worldPosition.x, worldPosition.y, worldPosition.z, end.x, end.y, end.z, Colors.MAGENTA);
			ComponentRegistry.getInstance().attachSystems(this, line);
		}
	}

	/**
	 * Points are never hit by rays.
	 *
	 * @param rayTest A ray from the camera's position on screen, to the POI Point.
	 */
	@Override
	public RayConfig intersect (Ray rayTest, IntersectionMode mode) {
		return RayConfig.DEFAULT;
	}

	/**
	 * @return this
	 */
	@Override
	public BasePoint asBasePoint () {
		return this;
	}

	/**
	 * @return Whether this obj is a room; false by default.
	 */
	@Override
	public boolean isARoom () {
		return false;
	}

	/**
	 * @return The room link of this point; null by default.
	 */
	public InfoPointObj getRoomLink () {
		return null;
	}

}
