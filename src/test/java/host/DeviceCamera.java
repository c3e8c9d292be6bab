/*
 * Replaces Robolectric's camera2 shadows so that a test can drive a photo capture step by step.
 * Each capture that a session is asked for is recorded in static fields instead of finishing at
 * once. `takePicture` completes the recorded focus capture and posts a frame to the next request's
 * target surface, so the app's image reader gets an image. It then completes that still capture.
 * The `Picture` shadow serves the image's bytes from the same static field, and since the state is
 * static, one capture is tracked at a time and `takePicture` needs a prior `capture`.
 */
package host;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.TotalCaptureResultBuilder;

/**
 * The host's camera2 device, on Robolectric's: given no handler, a new capture session's callback
 * is told on the calling thread's looper (as camera2 documents, where Robolectric's fails); a
 * capture asked of a session waits until the camera is done with it, and the picture is the JPEG
 * bytes that a test's own call, or the start's `shoot` step, hands in ([takePicture]). Everything
 * else is Robolectric's.
 */
@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
public class DeviceCamera extends ShadowCameraDeviceImpl {
    /**
     * Each capture overwrites these four fields, so only the most recent capture can be completed.
     */
    private static CameraCaptureSession lastSession;
    private static CaptureRequest lastRequest;
    private static CameraCaptureSession.CaptureCallback lastCallback;
    private static Handler lastHandler;
    /**
     * The JPEG bytes handed in by `takePicture`, read by every image's `getPlanes` until they are
     * replaced.
     */
    private static byte[] picture;

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        // Falls back to a handler on the calling thread's looper, so the session callback runs
        // when that looper is idled.
        super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
    }

    /** The camera is done with the last capture asked of it: its callback hears the result (no autofocus state). */
    private static void complete() {
        // Copies the fields into locals, so the posted lambda completes this capture even if a
        // later capture overwrites the fields first.
        CameraCaptureSession session = lastSession;
        CaptureRequest request = lastRequest;
        CameraCaptureSession.CaptureCallback callback = lastCallback;
        // Posting keeps the callback on the capture's handler. The empty TotalCaptureResult
        // carries no autofocus state.
        lastHandler.post(() -> callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder().build()));
    }

    /**
     * The camera takes the picture the app asked for, [jpeg]: its focus capture is done, the still
     * capture's target (the app's image reader) gets the picture, and that capture is done, each
     * heard on the camera's thread.
     */
    public static void takePicture(byte[] jpeg) {
        // Completes the focus capture. Idling runs its callback, and the capture the app then asks
        // for replaces the recorded request.
        complete();
        shadowOf(lastHandler.getLooper()).idle();
        // Stored before the frame is posted, so the image the reader acquires already serves these
        // bytes.
        picture = jpeg;
        // `getTargets` is called by reflection, and the first target of the still request is taken
        // as the image reader's surface.
        Surface surface = ReflectionHelpers.<java.util.Collection<Surface>>callInstanceMethod(lastRequest, "getTargets").iterator().next();
        // Locking and posting an empty canvas pushes one frame into the surface, which gives the
        // image reader an available image.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(lastHandler.getLooper()).idle();
        // This second completion finishes the still capture.
        complete();
        shadowOf(lastHandler.getLooper()).idle();
    }

    /** A session that keeps the capture asked of it until the camera is done with it. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSession realSession;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            // Records the capture before delegating, so `takePicture` can complete it later; the
            // handler fallback matches the one in `createCaptureSession`.
            lastSession = realSession;
            lastRequest = request;
            lastCallback = callback;
            lastHandler = handler != null ? handler : new Handler(Looper.myLooper());
            return super.capture(request, callback, handler);
        }
    }

    /** A picture read from an image reader: its one plane holds the bytes of [takePicture]. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Picture extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // `wrap` shares the array instead of copying it. Strides are 0 because a JPEG plane
            // has no row or pixel layout, and `getPlanes` needs `takePicture` to have stored bytes
            // first.
            ByteBuffer buffer = ByteBuffer.wrap(picture);
            return new Image.Plane[] {
                new Image.Plane() {
                    @Override public int getRowStride() { return 0; }
                    @Override public int getPixelStride() { return 0; }
                    @Override public ByteBuffer getBuffer() { return buffer; }
                }
            };
        }
    }
}
