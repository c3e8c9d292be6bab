/*
 * The constructor makes each new detector the shared instance, so the most recently built one
 * wins. config returns that instance, or builds a detector when none exists, and that detector
 * thereby becomes the instance that later calls return.
 */
package app.capture.flow;

/**
 * The white-page ("blank sheet") detection library: the detected corners ([points], pixels),
 * the detection buffers and the camera pose estimator. One shared [instance] holds its settings.
 */
public class WhitePageDetector {
    public static WhitePageDetector instance;

    public boolean debug;
    public PoseBuffer poseBuffer = new PoseBuffer();
    public DetectionState detectionState = new DetectionState();
    public CameraPoseEstimator cameraPoseEstimator = new CameraPoseEstimator();
    public Point2[] points = new Point2[0];
    public String detectedPage;
    /** True when the page's perspective fits more than one pose. */
    public boolean ambiguous;

    public WhitePageDetector() {
        instance = this;
    }

    /** The shared detector's settings (a new detector when none exists). */
    public static WhitePageDetector config() {
        return instance != null ? instance : new WhitePageDetector();
    }
}
