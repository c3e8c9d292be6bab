/*
 * Holds the AR visibility state the viewer reads each frame, and updateUi decides whether every
 * BasicObj of the scene context is shown or hidden. The AR side writes a raw state through
 * setTrackingState, which maps it to a TrackingPhase. onTracking clears the flooring listener's
 * planes and turns on the searching hint and point cloud. Focus changes go through updateFocus,
 * which publishes focusedObject on focusSource (MaskObject follows it) and can rerun updateUi.
 * FlooringFocus is an inner class that shares the outer focus: it checks that the focus is still
 * in the scene, or clears it.
 */
package app.engine.scene.view.gdx.engine.visibility;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.engine.scene.tracking.ArPlatform;
import app.flooring.scene.listener.AbstractFlooringListener;
import app.quadenix.room.layout.ViewerEngine;
import app.subject.ValueSubject;
import app.tracking.AppTarget;
import app.tracking.ArController;
import app.tracking.Tracking;
import app.tracking.TrackingSource;
import app.ui.render.RenderController.RenderMode;
import app.ui.selection.SelectionManager;

/**
 * What the scene shows depending on the AR context: the phase of the scan (fed by the AR side, read
 * each frame by {@link ViewerEngine#onUpdate()}), the searching hint and point cloud, and the object
 * the user focuses. In AR, the scene's objects are shown only once the scan tracks and one has the
 * focus (or the engine places them itself).
 */
public class ContextualVisibility {

    /**
     * Plane handler type the engine starts with: tracking bound to no particular app.
     */
    public static final AppTarget DEFAULT = AppTarget.NONE;

    /**
     * The engine whose scene context and render mode holder every check below reads.
     */
    public final ViewerEngine viewer;

    /**
     * AR platform that feeds the tracking.
     */
    public ArPlatform.Engine engine = ArPlatform.Engine.ARCORE_ENGINE;

    /**
     * Switch of the scan's point cloud.
     */
    public final ArController tracker = new ArController();

    public TrackingSource trackingSource;

    /**
     * The engine's flooring listener, set by {@link ViewerEngine#setPlaneHandlerType(AppTarget)}.
     */
    public AbstractFlooringListener flooringListener;

    /**
     * Phase of the scan now, and the one last handled by the engine; null when none yet.
     */
    public Tracking.TrackingPhase phase;
    public Tracking.TrackingPhase lastPhase;

    /**
     * Raw tracking state last reported by the AR side (the ordinal of a {@link Tracking.TrackingPhase}).
     */
    public short trackingState;

    /**
     * Set when AR mode is entered; the first phase handled afterwards drops the old focus.
     */
    public boolean arActive;

    /**
     * Whether contextual visibility applies; the model loader turns it on once a scene is loaded.
     */
    public boolean enabled;

    /**
     * Whether the searching hint is shown.
     */
    public boolean searching;

    /**
     * Object the user last focused (hovered or added), or null.
     */
    public BasicObj focusedObject;

    /**
     * Publishes the focused object each time the focus is updated (null when it is dropped).
     */
    public final ValueSubject<BasicObj> focusSource = new ValueSubject<>();

    /**
     * Built in the constructor from viewer.sceneContext.floorManager, so the viewer's scene
     * context must already be set when this object is created.
     */
    private final FlooringFocus flooringFocus;

    public ContextualVisibility(final ViewerEngine viewer) {
        this.viewer = viewer;
        this.flooringFocus = new FlooringFocus(viewer.sceneContext.floorManager);
    }

    public void setTrackingSource(final TrackingSource trackingSource) {
        this.trackingSource = trackingSource;
    }

    public RenderMode getMode() {
        return viewer.renderModeHolder.mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * AR following mode: enabled, in an AR render mode, with the scan tracking.
     */
    public boolean isActive() {
        // A non-AR render mode, or any phase other than TRACKING (null included), makes this
        // false.
        return enabled && getMode().isAR && phase == Tracking.TrackingPhase.TRACKING;
    }

    /**
     * Reported by the AR side; an unknown state leaves no phase.
     */
    public void setTrackingState(final short state) {
        this.trackingState = state;
        // values() is indexed by ordinal, so state 0 maps to the first phase. A negative state, or
        // one at or above the number of phases, leaves phase null, while trackingState still keeps
        // the raw value.
        final Tracking.TrackingPhase[] phases = Tracking.TrackingPhase.values();
        this.phase = state >= 0 && state < phases.length ? phases[state] : null;
    }

    /**
     * The scan (re)starts: planes found so far are forgotten, and the searching hint and point
     * cloud are shown until a later phase hides them.
     */
    public void onTracking() {
        // Before the listener is set, only the hint and the point cloud change.
        if (flooringListener != null) flooringListener.reset();
        showSearching(true);
    }

    public void showSearching(final boolean show) {
        searching = show;
        // Through this method the point cloud always follows the hint, so both are on or off
        // together.
        tracker.setPointCloudEnabled(show);
    }

    /**
     * In AR, while enabled, shows the scene's objects once the scan tracks and an object has the
     * focus (or the caller places them at once), and hides them otherwise; outside AR the render
     * mode's own visibility stands.
     */
    public void updateUi(final boolean placed) {
        // With no scene context, with visibility disabled or outside AR, the method returns before
        // touching any object, which keeps its current visibility.
        if (viewer.sceneContext == null || !enabled || !getMode().isAR) return;
        // E.g. in the TRACKING phase with placed false, objects show only while a focus exists; a
        // null phase hides them all.
        final boolean visible = phase == Tracking.TrackingPhase.TRACKING && (placed || focusedObject != null);
        for (final BasicObj obj : viewer.sceneContext.basicObjs) {
            if (visible) obj.show();
            else obj.hide();
        }
    }

    /**
     * Publishes the focused object; with refreshUi, the objects' visibility follows the new focus.
     */
    public void updateFocus(final boolean refreshUi) {
        // focusedObject is read here, so callers set it first; publishing null tells subscribers
        // the focus is gone.
        focusSource.setValue(focusedObject);
        // The refresh passes placed false, so only an existing focus keeps AR objects visible.
        if (refreshUi) updateUi(false);
    }

    public FlooringFocus flooringFocus() {
        return flooringFocus;
    }

    /**
     * The focus as the floor selection sees it.
     */
    public final class FlooringFocus {

        /**
         * The scene's selection manager, which keeps the floor selection.
         */
        public final SelectionManager floorManager;

        FlooringFocus(final SelectionManager floorManager) {
            this.floorManager = floorManager;
        }

        /**
         * Whether the focused object is still in the scene.
         */
        public boolean hasFocusedObject() {
            // contains with identity true counts only this very object, not an equal one; the
            // viewer's scene context must be non-null here.
            return focusedObject != null && viewer.sceneContext.basicObjs.contains(focusedObject, true);
        }

        /**
         * Drops the focus, so AR objects wait for a new one to show.
         */
        public void resetFocus() {
            focusedObject = null;
            // With the focus now null, the refresh hides the AR objects even while tracking.
            updateFocus(true);
        }
    }
}
