/*
 * Draws a measurement overlay around one Furniture2, built from a MeasureStyle: two edge overlays,
 * a label view for its three sizes, and a hint arrow. setObject picks the target and calls
 * refreshValues. refreshValues measures a bounding box in the frame of the target or picked object
 * and fills the labels from declared or measured sizes; placeOverlays then shows the edge overlay
 * that matches the mode. update runs each frame: it advances the fade tweens, keeps the hint arrow
 * near a projected box corner and re-places the labels for the camera. Hiding clears target and
 * pickedObject, so setObject is needed again after show.
 */
package app.scene.measure;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.render.model.asset.AssetPaths;
import app.render.attribute.AssetDescriptor2;
import app.render.texture.LoadedTexture;
import app.geom.matrix.Event;
import app.scene.widget.Scene2D;
import app.scene.widget.PositionedComponent;
import app.render.scene.RenderSettings;
import app.assets.Assets;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import app.animation.tween.CameraInputController;
import app.animation.tween.CameraTweenAccessor;
import input.dispatch.Listener;
import app.input.ClickSettings;
import app.ui.picking.CollisionType;
import app.ui.picking.GeometryUtils;
import app.ui.picking.TextureAssets;
import app.flooring.poi.Furniture2;
import app.flooring.poi.TexturedQuadObj;
import app.scene.edges.ObjectOverlay;
import app.scene.labels.LabelsBase;
import app.scene.model.ModelParameters;
import app.render.ServiceLocator;
import render.pbr.shaders.CursorUtils;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.util.ResourceHelper;

import java.math.BigDecimal;

public final class MeasureOverlay
        extends ComposedObj
        implements Listener {

    /**
     * Icon descriptors for the hint arrow, acquired in rebuild and released in remove.
     */
    public static final AssetDescriptor2 horsToutIcon = TextureAssets.icon("flip_2_horsTout.png");
    public static final AssetDescriptor2 normalIcon = TextureAssets.icon("flip_2_normal.png");

    /**
     * Shared by refreshValues, placeOverlays, refreshLabel and update; reset and refilled on each
     * refreshValues.
     */
    public final OrientedBoundingBox boundingBox = new OrientedBoundingBox();
    /**
     * Advanced only from update, so fade tweens stall while update is not called.
     */
    public final TweenManager tweenManager = new TweenManager();
    public final CameraInputController cameraHolder;
    public Furniture2 target;
    /**
     * While non-null, setObject ignores new objects and refreshValues measures in this object's
     * frame instead of the target's.
     */
    public ComposedObj pickedObject;
    /**
     * OVERALL shows dimensionView with declared sizes; DIMENSION shows overallView with anchor or
     * measured sizes. Each new target starts in DIMENSION.
     */
    public MeasureOverlay.Mode mode = MeasureOverlay.Mode.DIMENSION;
    /**
     * Gates the per-frame arrow and label placement in update; tweens run regardless.
     */
    public boolean updating = true;
    public ObjectOverlay overallView;
    public ObjectOverlay dimensionView;
    public LabelsBase labelView;
    public HintArrow hintArrow;
    public TexturedQuadObj topMarker;
    public TexturedQuadObj bottomMarker;
    /**
     * Makes DIMENSION mode show the measured box size instead of the target's anchor values.
     */
    public boolean hideValues;
    /** Set when the engine hid the overlay because a selection ended, cleared when one starts. */
    public boolean hiddenBySelection;
    /**
     * After refreshValues this holds the bounding box dimensions.
     */
    public final Vector3 boxCenter;
    public final LoadedTexture font;

    public MeasureOverlay(
            final BasicObj furniture,
            final CameraInputController cameraHolder,
            final MeasureStyle style
    ) {
        super(null);
        // Lets Tween.to drive this overlay through the camera tween accessor; fadeOut and onEnd
        // depend on it.
        Tween.registerAccessor(MeasureOverlay.class, new CameraTweenAccessor());
        final AssetPaths assets = (AssetPaths) ServiceLocator.getAssets();
        this.cameraHolder = cameraHolder;
        super.setPhysicalSupport(false);
        super.setPhysicMode(CollisionType.NO_PHYSIC);
        super.setSelectable(false);
        this.rebuild(style);
        this.font = (LoadedTexture) assets.acquire(TextureAssets.grilleTexture);
        this.boxCenter = new Vector3();
        // Starts hidden, which also leaves target and pickedObject null until setObject.
        this.hide();
    }

    @Override
    public void onStart() {
        // Start and cancel both tween type 1 up to 1; only onEnd brings it back to 0.
        this.fadeOut();
    }

    @Override
    public void onEnd() {
        // Tween type 1 goes to 0 over 0.2 seconds, the reverse of fadeOut.
        final Timeline timeline = Timeline.createSequence();
        final Tween tween = Tween.to(this, 1, 0.2F);
        tween.target(0.0F);
        timeline.push(tween);
        timeline.start(this.tweenManager);
    }

    @Override
    public void onCancel() {
        this.fadeOut();
    }

    public void rebuild(final MeasureStyle style) {
        // Drops the previous children so repeated rebuilds don't stack views.
        this.clearAll();
        this.overallView = style.startFactory.create(this, style);
        this.overallView.controller = this.cameraHolder;
        this.dimensionView = style.endFactory.create(this, style);
        this.dimensionView.controller = this.cameraHolder;
        this.labelView = style.labelFactory.create(this, style);
        final AssetPaths assets = (AssetPaths) ServiceLocator.getAssets();
        final LoadedTexture horsIcon = (LoadedTexture) assets
                .acquire(MeasureOverlay.horsToutIcon);
        final LoadedTexture normalIcon = (LoadedTexture) assets
                .acquire(MeasureOverlay.normalIcon);
        this.hintArrow = new HintArrow(this, horsIcon, normalIcon);
        // Reapplies the current visibility so the new children match it; the hide path also clears
        // target and pickedObject.
        if (this.getVisibility()) {
            this.show();
        } else {
            this.hide();
        }
    }

    public void setObject(final Furniture2 object) {
        // Null is ignored, and so is any object while one is picked, which keeps the picked
        // object's measurement in place.
        if (object != null && this.pickedObject == null) {
            this.target = object;
            this.show();
            // Markers from a previous target are removed before the new one is measured.
            if (this.topMarker != null) {
                this.removeChild(this.topMarker);
                this.topMarker = null;
            }
            if (this.bottomMarker != null) {
                this.removeChild(this.bottomMarker);
                this.bottomMarker = null;
            }
            this.mode = Mode.DIMENSION;
            this.hintArrow.setMode(this.mode);
            if (this.target != null) {
                this.refreshValues();
            }
            // Objects beyond the slots get a highlighted arrow; update also positions the arrow
            // only for such objects.
            if (object.isBeyondSlots()) {
                this.hintArrow.highlight();
            }
            if (object.getChildren().size > 0) {
                this.boxCenter
                        .set(new Vector3().set(object.getObjectBoundingBox().dimensions));
            }
            this.refreshValues();
        }

    }

    public final void fadeOut() {
        // Tweens type 1 of this overlay to 1 over 0.2 seconds.
        final Timeline tl = Timeline.createSequence();
        final Tween tween = Tween.to(this, 1, 0.2F);
        tween.target(1.0F);
        tl.push(tween);
        tl.start(this.tweenManager);
    }

    @Override
    public void hide() {
        // With target cleared, refreshValues does nothing and setObject accepts the next object.
        super.hide();
        this.target = null;
        this.pickedObject = null;
    }

    public final void placeOverlays(final Event event) {
        // Each mode updates and shows one edge overlay and hides the other; boundingBox must
        // already be filled by refreshValues.
        switch (this.mode) {
            case OVERALL:
                this.dimensionView.updateScene(this.boundingBox, event);
                this.overallView.hide();
                this.dimensionView.show();
                break;
            case DIMENSION:
                this.overallView.updateScene(this.boundingBox, event);
                this.dimensionView.hide();
                this.overallView.show();
                // Markers are shown only in DIMENSION mode, and only when present.
                if (this.topMarker != null) {
                    this.topMarker.show();
                }

                if (this.bottomMarker != null) {
                    this.bottomMarker.show();
                }
            default:
        }
        this.refreshLabel();
    }

    public final void refreshValues() {
        // Without a target nothing happens, not even overlay placement.
        if (this.target != null) {
            final Model3D.DimensionUnit unit = this.target.options.unit;
            this.boundingBox.reset();
            // Copy of the frame matrix: pickedObject's when set, otherwise target's.
            final Matrix4 matrix = (this.pickedObject == null
                    ? this.target
                    : this.pickedObject)
                            .getMatrix().cpy();
            // Target position brought into that frame through the inverse matrix.
            final Vector3 position = this.target.getPosition().cpy()
                    .mul(matrix.cpy().inv());
            this.boundingBox.setFrom(this.target
                    .getWorldBoundingBox(matrix, position));
            // The DIMENSION branch treats these measured dimensions as millimetres.
            this.boxCenter.set(this.boundingBox.getDimensions());
            String xLabel;
            String zLabel;
            String yLabel;
            BigDecimal value;
            String labelUnit;
            switch (this.mode) {
                case OVERALL:
                    final ModelParameters param = this.target.options;
                    // OVERALL labels show the declared minCorner components as they are, without
                    // unit conversion.
                    final Vector3 declaredSize = param.minCorner;
                    value = new BigDecimal(
                            declaredSize.x
                    );
                    final String xValue = ResourceHelper
                            .formatDecimal(value, 1, 4);
                    value = new BigDecimal(
                            declaredSize.y
                    );
                    final String yValue = ResourceHelper
                            .formatDecimal(value, 1, 4);
                    value = new BigDecimal(
                            declaredSize.z
                    );
                    final String zValue = ResourceHelper
                            .formatDecimal(value, 1, 4);
                    labelUnit = ResourceHelper.newBuilderFromString(" ").append(
                            unit.symbol
                    ).toString();
                    this.labelView.setLabels(xValue, yValue, zValue, labelUnit);
                    // Declared maxCorner and offset are scaled to millimetres; boxCenter keeps the
                    // measured size.
                    this.boundingBox.setBounds(
                            this.boxCenter,
                            param.maxCorner.cpy().scl(unit.conversionToMm),
                            param.offset.cpy().scl(unit.conversionToMm)
                    );
                    break;
                case DIMENSION:
                    final Vector3 dims = this.target.getAnchorMax();
                    xLabel = "";
                    // Anchor values are shown unless hideValues is set or the measured size is
                    // finite while the anchor is non-finite or has a zero component; e.g. measured
                    // (1000, 500, 200) with anchor (2, 0, 1) goes to the measured branch.
                    if (!this.hideValues && (!GeometryUtils
                            .isFiniteVector(this.boxCenter)
                            || GeometryUtils
                                    .isFiniteVector(dims) && !GeometryUtils
                                            .hasZeroComponent(dims))) {
                        // A non-finite anchor reaches here only if the measured size is non-finite
                        // too, and then all three labels stay empty.
                        if (GeometryUtils.isFiniteVector(dims)) {
                            // The REBEL unit writes one fixed value into all three components of
                            // the vector from getAnchorMax before formatting.
                            if (unit == Model3D.DimensionUnit.REBEL) {
                                dims.set(3275.0F, 3275.0F, 3275.0F);
                            }
                            value = new BigDecimal(dims.x);
                            xLabel = ResourceHelper
                                    .formatDecimal(value, 1, 4);
                            value = new BigDecimal(dims.y);
                            // zLabel takes y and yLabel takes z, and setLabels receives xLabel,
                            // zLabel, yLabel, so values still arrive in x, y, z order.
                            zLabel = ResourceHelper
                                    .formatDecimal(value, 1, 4);
                            value = new BigDecimal(dims.z);
                            yLabel = ResourceHelper
                                    .formatDecimal(value, 1, 4);
                        } else {
                            zLabel = "";
                            yLabel = "";
                        }
                    } else {
                        // Measured millimetres are converted to the target's unit; with a factor
                        // of 0.1, 1000 becomes 100 before formatting.
                        value = new BigDecimal(this.boxCenter.x * unit.conversionFromMm);
                        xLabel = ResourceHelper
                                .formatDecimal(value, 1, 4);
                        value = new BigDecimal(this.boxCenter.y * unit.conversionFromMm);
                        zLabel = ResourceHelper
                                .formatDecimal(value, 1, 4);
                        value = new BigDecimal(this.boxCenter.z * unit.conversionFromMm);
                        yLabel = ResourceHelper
                                .formatDecimal(value, 1, 4);
                    }

                    labelUnit = ResourceHelper
                            .newBuilderFromString(" ").append(unit.symbol).toString();
                    this.labelView.setLabels(xLabel, zLabel, yLabel, labelUnit);
                    // In this mode the box keeps only the measured size, with zero max corner and
                    // zero offset.
                    this.boundingBox
                            .setBounds(this.boxCenter, new Vector3(), new Vector3());
            }
            // The frame matrix values go to the edge overlays as the event.
            this.placeOverlays(new Event(matrix.val));
        }
    }

    public final void refreshLabel() {
        // Skipped while labels are hidden; otherwise labels anchor to the box center and to the
        // edges the active overlay reports as visible to the camera.
        if (this.labelView.getVisibility()) {
            switch (this.mode) {
                case OVERALL:
                    final PerspectiveCamera camera = this.cameraHolder.camera;
                    this.labelView.placeLabels(camera, this.dimensionView.getVisibleEdges(camera), this.boundingBox.center.cpy());
                    break;
                case DIMENSION:
                    final PerspectiveCamera currentCamera = this.cameraHolder.camera;
                    this.labelView.placeLabels(currentCamera, this.overallView.getVisibleEdges(currentCamera), this.boundingBox.center.cpy());
                default:
            }
        }

    }

    @Override
    public void remove() {
        final AssetPaths assets = (AssetPaths) ServiceLocator.getAssets();
        super.remove();
        assets.release(MeasureOverlay.horsToutIcon);
        assets.release(MeasureOverlay.normalIcon);
    }

    @Override
    public void show() {
        super.show();
        // Keeps the overlay that the current mode doesn't use hidden, matching placeOverlays.
        if (this.mode == Mode.OVERALL) {
            this.overallView.hide();
        } else {
            this.dimensionView.hide();
        }

    }

    @Override
    public void update(final CameraProvider context) {
        super.update(context);
        // Tweens advance by the frame time even when hidden or when updating is off.
        final float delta = Gdx.graphics.getDeltaTime();
        this.tweenManager.update(delta);
        if (this.updating && this.getVisibility()) {
            final Camera camera = this.cameraHolder.camera;
            final Hull box = this.boundingBox;
            // Box center in screen coordinates; the arrow is pushed away from this point.
            final Vector3 pos = (new Vector3()).set(box.center);
            camera.project(pos);
            final Vector2 anchor = new Vector2(pos.x, pos.y);
            // The arrow is positioned only outside the debug pass and for targets beyond the
            // slots.
            if (!RenderSettings.debugPass
                    && this.target != null
                    && this.target.isBeyondSlots()) {
                final Vector3 cornerA = new Vector3();
                // Starts from the first box corner; the loop only overwrites it with corners equal
                // to it within 1e-8 on every axis.
                final Vector3[] corners = this.boundingBox.getCorners();
                final Vector3 corner = corners[0];
                for (int i = 1; i < corners.length; i++) {
                    final Vector3 candidate = corners[i];
                    if (GeometryUtils.nearlyEqual(candidate.x, corner.x, 1e-08F)
                            && GeometryUtils.nearlyEqual(candidate.y, corner.y, 1e-08F)
                            && GeometryUtils.nearlyEqual(candidate.z, corner.z, 1e-08F)) {
                        corner.set(candidate);
                    }
                }
                cornerA.set(corner);
                final ClickSettings screen = (ClickSettings) CursorUtils
                        .getClickSettings();
                final float w = screen.getWidth();
                final float h = screen.getHeight();
                camera.project(cornerA);
                final Vector2 fakeCenter = new Vector2(cornerA.x, cornerA.y);
                // Pushes the projected corner 20% further from the projected center: center (100,
                // 100) and corner (200, 150) give (220, 160).
                fakeCenter.add(fakeCenter.cpy().sub(anchor).scl(0.2F));
                // Fall back to the snapped corner when the arrow would leave the screen.
                if (fakeCenter.x >= w || fakeCenter.y >= h) {
                    // Only a point at or past the screen width or height triggers this; the
                    // snapped corner is pushed out by the same 20%.
                    final Vector3 cornerB = this.boundingBox
                            .getSnappedCorner(new Vector3());
                    camera.project(cornerB);
                    fakeCenter.set(cornerB.x, cornerB.y);
                    fakeCenter.add(fakeCenter.cpy().sub(anchor).scl(0.2F));
                }

                // The arrow's screen position is set through its Scene2D component, when it has
                // one.
                if (this.hintArrow.getVisibility()) {
                    final PositionedComponent component = (PositionedComponent) this.hintArrow
                            .getComponent(Scene2D.typeId);
                    if (component != null) {
                        component.setPosition(fakeCenter.x, fakeCenter.y);
                    }
                }
            }

            // Labels follow the camera on every visible frame, with or without the arrow.
            this.refreshLabel();
        }

    }

    public enum Mode {
        OVERALL,
        DIMENSION;

        public MeasureOverlay.Mode next() {
            // Toggles between the two modes.
            return this == OVERALL ? DIMENSION : OVERALL;
        }
    }
}
