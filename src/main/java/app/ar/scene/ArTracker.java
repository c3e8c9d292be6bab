/*
 * Holds the ARCore session state for one AR view and turns camera and frame data into a
 * screen-filling background and a field of view. The fields session, controller, activity and
 * renderer are assigned from outside, and controller and renderer must be set before startCapture.
 * startCapture sizes the renderer's quad, subscribes to the controller's point cloud stream and
 * moves the phase to SEARCHING. updateFov then uses the renderer's resulting viewWidth and
 * viewHeight. The anchor, hit anchors and planes are cleared under sessionLock. Every tracking
 * phase change goes through setTrackingState into the shared TrackingStateStore.
 */
package app.ar.scene;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;

import app.events.Dispatcher;
import app.subject.BaseSubject;
import app.subject.Observable;
import app.subject.Observer;
import app.subject.Disposable;
import app.subject.ValueSubject;

import app.tracking.ArController;
import app.tracking.ArController.PointCloudState;
import app.tracking.CameraSource;
import app.tracking.FrameSource;
import app.tracking.Tracking;
import app.tracking.Tracking.TrackingPhase;
import app.tracking.TrackingSource;
import app.tracking.ViewSource;

import java.util.ArrayList;
import java.util.HashMap;

public class ArTracker implements TrackingSource, CameraSource, FrameSource, ViewSource
{
    public Session session;
    /**
     * Source of the point cloud state stream; startCapture dereferences it, so it must be assigned
     * first.
     */
    public ArController controller;
    public Activity activity;
    /**
     * Camera background quad; startCapture resizes it and updateFov compares its size with the
     * screen, so both need it set.
     */
    public CameraBackground renderer;
    // Guards the anchor and the tracked data
    public final Object sessionLock = new Object();
    // Light estimate access lock
    public final Object lightLock = new Object();
    // Active ARCore anchor
    public Anchor anchor;
    /**
     * Cleared together with the anchor, hit anchors and planes by reset.
     */
    public String trackingKey;
    // Current fov
    public double fovDegrees;
    // Current light estimate
    public LightEstimate lightEstimate;
    // UI tracking state
    public final TrackingStateStore uiState = new TrackingStateStore();
    // First frame flag
    public boolean firstFrame = true;
    // Tracked planes
    public final HashMap<Plane, Plane> planes = new HashMap<>();
    // Hit result anchors
    public final ArrayList<Anchor> anchors = new ArrayList<>();
    public final Dispatcher dispatcher = new Dispatcher();
    // Point cloud state subscription
    public Disposable subscription;
    // Latest point cloud state
    public PointCloudState pointCloudState;
    /**
     * Set true when PT_CLOUD_DISABLE arrives while the last recorded state was PT_CLOUD_ENABLE;
     * the shown observer only ever sets it.
     */
    public boolean pointCloudWasEnabled;
    // Current tracking state
    public TrackingPhase trackingState = TrackingPhase.SEARCHING;
    // Time the tracking was last reset
    public long lastResetTime;
    public boolean paused;
    public boolean running;
    public boolean renderReady;
    /**
     * Texture dimensions recorded by startCapture; updateFov reads the image intrinsics instead,
     * not these.
     */
    public int imageWidth;
    public int imageHeight;

    @Override
    public Tracking getTrackingState()
    {
        return uiState;
    }

    /**
     * The tracker itself serves as camera, frame and view source; only the tracking state is a
     * separate object.
     */
    @Override
    public CameraSource getCamera()
    {
        return this;
    }

    @Override
    public FrameSource getFrame()
    {
        return this;
    }

    @Override
    public ViewSource getView()
    {
        return this;
    }

    /**
     * Start camera background with proper fov
     *
     * @param camera   current ar core Camera object
     * @param rotate90 if the screen is rotated
     * @param flip     flip
     */
    public final void startCapture(Camera camera, boolean rotate90, boolean flip)
    {
        int src[] = camera.getTextureIntrinsics().getImageDimensions();
        int width = src[0];
        imageWidth = width;
        int height = src[1];
        imageHeight = height;
        CameraBackground renderer = this.renderer;

        // Scale the camera image so that it covers the screen
        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();
        float pWidth = rotate90 ? width : height;
        float pHeight = rotate90 ? height : width;
        // Picks the factor that makes the rotated image cover the screen. With rotate90, a 640x480
        // image and a 1080x1920 screen: 1920/1080 = 1.78 is not below 640/480 = 1.33, so scale =
        // 1920/640 = 3, giving a 1920x1440 quad.
        float scale = screenHeight / screenWidth < pWidth / pHeight ? screenWidth / pHeight : screenHeight / pWidth;
        Vector2 viewSize = new Vector2(width * scale, height * scale);
        renderer.viewWidth = (int) viewSize.x;
        renderer.viewHeight = (int) viewSize.y;
        renderer.updateTransform(rotate90, flip);

        // Re-enables the point cloud on any call made after firstFrame has been cleared.
        if (!firstFrame)
        {
            controller.setPointCloudEnabled(true);
        }

        // Drop the previous anchor
        synchronized (sessionLock)
        {
            // Cleared under sessionLock so a reader holding the lock sees either the old anchor or
            // none.
            anchor = null;
        }

        Observable<PointCloudState> observable = controller.observePointCloudState();
        Observer<PointCloudState> observer = new Observer<PointCloudState>()
        {
            @Override
            public void onComplete()
            {
                pointCloudState = null;
            }

            @Override
            public void onNext(PointCloudState value)
            {
                // The comparison must run before pointCloudState is overwritten, because it needs
                // the previous state.
                if (value == PointCloudState.PT_CLOUD_DISABLE && pointCloudState == PointCloudState.PT_CLOUD_ENABLE)
                {
                    pointCloudWasEnabled = true;
                }
                pointCloudState = value;
            }
        };
        // The cast assumes the observable is a BaseSubject; any other implementation throws
        // ClassCastException here.
        subscription = ((BaseSubject<PointCloudState>) observable).subscribe(observer);

        lastResetTime = TimeUtils.millis();
        setTrackingState(TrackingPhase.SEARCHING);
    }

    /**
     * Return true if light estimate is currently valid
     *
     * @return valid
     */
    public boolean isLightEstimateValid()
    {
        synchronized (lightLock)
        {
            // A null estimate counts as invalid, and the read holds lightLock so it pairs with
            // writers using the same lock.
            return lightEstimate != null && lightEstimate.getState().equals(LightEstimate.State.VALID);
        }
    }

    /**
     * Update UI tracking state
     *
     * @param state {@link TrackingPhase} new state
     */
    public final void setTrackingState(final TrackingPhase state)
    {
        // The store keeps its own last value, so the subject emits only when both the tracker and
        // the store disagree with the new phase.
        if (state != trackingState)
        {
            trackingState = state;
            TrackingStateStore store = uiState;
            if (state != store.trackingStateValue)
            {
                // The subject's stored value and hasValue are set before emit, so the subject
                // already holds the emitted phase when observers run.
                ValueSubject<TrackingPhase> subject = store.trackingSubject;
                subject.value = state;
                subject.hasValue = true;
                subject.emit(state);
                store.trackingStateValue = state;
            }
        }
    }

    /**
     * Reset tracking state and clear planes, hit results
     */
    public final void reset()
    {
        // The phase change runs inside the lock, so observers of the tracking subject are called
        // while sessionLock is held.
        synchronized (sessionLock)
        {
            anchor = null;
            trackingKey = null;
            anchors.clear();
            planes.clear();
            setTrackingState(TrackingPhase.SEARCHING);
            lastResetTime = TimeUtils.millis();
        }
    }

    /**
     * Update camera fov
     *
     * @param f                    {@link Frame} the current frame
     * @param headingHasPriorityUp If the screen was held vertically
     */
    public final void updateFov(Frame f, boolean headingHasPriorityUp)
    {
        Camera camera = f.getCamera();
        int src[] = f.getCamera().getImageIntrinsics().getImageDimensions();
        int width = src[0];
        int height = src[1];
        float focalLength[] = camera.getImageIntrinsics().getFocalLength();

        // Uses the horizontal focal length with the width, or the vertical one with the height.
        // For example, a width of 640 and fx of 500 give 2*atan(0.64) ≈ 1.139 rad ≈ 65.2°.
        if (headingHasPriorityUp)
        {
            fovDegrees = 2.0 * Math.atan(width / (2.0f * focalLength[0]));
        } else
        {
            fovDegrees = 2.0 * Math.atan(height / (2.0f * focalLength[1]));
        }
        fovDegrees = Math.toDegrees(fovDegrees);

        // When the quad spans exactly the screen width, its height overflows the screen, so the
        // fov is narrowed to the visible height.
        if (renderer.viewWidth == Gdx.graphics.getWidth())
        {
            float pHApp = renderer.viewHeight / 2.0f;
            float uHApp = (float) Math.tan(
                fovDegrees * (float) (Math.PI / 180) / 2.0
            );
            float dApp = Gdx.graphics.getHeight() / 2.0f * uHApp / pHApp;
            // 57.295776 is degrees per radian. For example, a fov of 60° with viewHeight 2400 and
            // a screen height of 2000 gives dApp = 1000*tan(30°)/1200 ≈ 0.481 and a fov of about
            // 51.4°.
            fovDegrees = (float) Math.atan(dApp) * 2.0f * 57.295776f;
        }
    }
}
