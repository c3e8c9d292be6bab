/*
 * Background batch contract: besides BatchRenderer's calls it defines the Kind values that choose
 * a background shader and the Request each draw carries. A Request fixes its kind at construction
 * and only marker can change afterwards, so the same request can carry each new camera frame. It
 * extends the raw BatchRenderer, so draws receive the Request as a plain Object state.
 */
package app.graphics.batch.renderer;

/**
 * A batch that draws what stands behind the scene (the camera picture in AR, a 3D backdrop, a
 * point cloud), one shader per {@link Kind}. Each draw is handed a {@link Request} as its state.
 */
@SuppressWarnings("rawtypes")
public interface AuxBatch extends BatchRenderer {

    /** The background shaders. */
    enum Kind {
        /** A 3D backdrop model. */
        BACKGROUND3D_SHADER,
        /** The AR camera picture from an external texture. */
        BACKGROUNDAR_SHADER,
        /** The camera picture in NV12 planes. */
        BACKGROUNDNV12_SHADER,
        /** The camera picture in YV12 planes. */
        BACKGROUNDYV12_SHADER,
        /** The camera picture in RGBA. */
        BACKGROUND_RGBA_SHADER,
        /** Tracked feature points. */
        BACKGROUNDPOINTCLOUD_SHADER
    }

    /** What one background draw asks for: its shader and, for camera pictures, the frame marker. */
    class Request {
        public final Kind type;
        /** The camera frame the picture shaders read; null for the other kinds. */
        public Object marker;

        public Request(final Kind type) {
            this.type = type;
        }
    }
}
