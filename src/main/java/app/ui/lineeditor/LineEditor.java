/*
 * Holds the editor's state: the photo and its name, the completed points, the pending ones and the
 * listener; loadImage resets both point lists, while the name is set apart.
 */
package app.ui.lineeditor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * The 2D editor where lines are drawn over a photo: the photo, the points placed (two per line) and
 * the listener that gets the polyline once validated.
 */
public class LineEditor {

    /**
     * Told of the validated polyline; the editor does nothing on validation without one.
     */
    public interface Listener {
        void onChange(PolylineChange change);
    }

    /**
     * Points not yet made into lines.
     */
    public static class State {
        public final List<Vector2> pending = new ArrayList<>();
    }

    /**
     * Two points per line, so three lines hold six points.
     */
    public final List<Vector2> points = new ArrayList<>();
    public final State state = new State();
    public Listener listener;
    public Pixmap image;
    public String imageName;

    /**
     * Shows a new photo; the points drawn over the previous one are dropped.
     */
    public void loadImage(final Pixmap image) {
        this.image = image;
        points.clear();
        state.pending.clear();
    }

    /**
     * Kept apart from loadImage, which leaves the name as it was.
     */
    public void setImageName(final String imageName) {
        this.imageName = imageName;
    }
}
