/*
 * Overrides only upVector with the unit direction from the image centre to the vanishing point, y
 * flipped because pixel rows grow downward. In a 1000x800 image, the point (500, -1000) gives dx 0
 * and dy 1400, so up is (0, 1, 0). A point at the centre falls back to base. Width and height are
 * this object's own, set through setImageSize.
 */
package app.capture.flow;

/**
 * A [CameraPose] whose up vector points from the image centre towards a vertical vanishing
 * point; [forced] holds the corners the hint fixes (null for free ones).
 */
public class CameraPoseWithVanishingPoint extends CameraPose {
    private final CameraPose base;
    private final Point2 vanishingPoint;
    private final Point2 hint;
    private final Object[] forced;

    public CameraPoseWithVanishingPoint(CameraPose base, Point2 vanishingPoint, Point2 hint, Object[] forced) {
        this.base = base;
        this.vanishingPoint = vanishingPoint;
        this.hint = hint;
        this.forced = forced;
    }

    @Override
    protected Point3 upVector() {
        float dx = vanishingPoint.x - width / 2f;
        float dy = -(vanishingPoint.y - height / 2f);
        float n = (float) Math.hypot(dx, dy);
        if (n == 0f) return base.upVector();
        return new Point3(dx / n, dy / n, 0f);
    }
}
