/*
 * Solves a simple pinhole pose: no rotation is estimated, and the camera sits above the centroid
 * of the page corners, looking down negative z. Callers set the focal length first, call estimate,
 * then read camera(). estimate updates the PoseCamera that camera() returns, while release
 * replaces it, so references taken earlier keep their old values. Subclasses change only upVector.
 */
package app.capture.flow;

/**
 * Estimates the camera from the white page's four corners: known page-space corners and the
 * pixels they were detected at. The camera looks at the page's centre from the distance at which
 * the page, seen through the focal length, spans the detected pixels (pinhole model).
 */
public class CameraPose {
    protected float fx = 1f;
    protected float fy = 1f;
    protected int width;
    protected int height;
    protected PoseCamera camera = new PoseCamera();

    public void setFocalLength(float fx, float fy) {
        this.fx = fx;
        this.fy = fy;
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseCamera camera() {
        return camera;
    }

    /** Solves the camera for [page] corners seen at [image] pixels (both of four points). */
    public void estimate(Point3[] page, Point2[] image) {
        float cx = 0f, cy = 0f, cz = 0f;
        for (Point3 p : page) {
            // Each coordinate is divided before summing, which yields the centroid: corners (0,0),
            // (2,0), (2,1), (0,1) give (1, 0.5).
            cx += p.x / page.length;
            cy += p.y / page.length;
            cz += p.z / page.length;
        }
        // Page diagonal against its diagonal in pixels gives the distance: d = f * L / l.
        double pageDiag = Math.hypot(page[2].x - page[0].x, page[2].y - page[0].y);
        // Indices 0 and 2 must be opposite corners in both arrays, so each array needs at least
        // three points.
        double pixDiag = Math.hypot(image[2].x - image[0].x, image[2].y - image[0].y);
        double f = (fx + fy) / 2.0;
        // Example: f 1000, page diagonal 0.5 and pixel diagonal 250 give distance 2; coincident
        // pixel corners give 1.
        float distance = pixDiag > 0 ? (float) (f * pageDiag / pixDiag) : 1f;
        camera.position = new Point3(cx, cy, cz + distance);
        camera.direction = new Point3(0f, 0f, -1f);
        camera.up = upVector();
    }

    /** Up vector of the solved camera; variants constrain it further. */
    protected Point3 upVector() {
        return new Point3(0f, 1f, 0f);
    }

    /** Drops the solved camera. */
    public void release() {
        camera = new PoseCamera();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " f=(" + fx + "," + fy + ") image=" + width + "x" + height;
    }
}
