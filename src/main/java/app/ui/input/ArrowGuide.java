/*
 * Holds only state: the position, the up-arrow choice and a visibility flag that show, hide and
 * placeAt set; drawing is left to whoever reads it.
 */
package app.ui.input;

/**
 * On-screen guide shown at the finger while a selection is dragged: it remembers where it was
 * last placed so a resumed drag puts it back there, and whether the user chose its up arrow,
 * which turns the drag into a lift instead of a slide.
 */
public class ArrowGuide {

    /** True while the up arrow is chosen; reset clears it for the next drag. */
    public boolean upSelected;
    /** Screen position the guide was last placed at. */
    public int lastX;
    public int lastY;

    private boolean visible;

    /**
     * Leaves lastX and lastY as they are, so the next drag can start the guide where it was.
     */
    public void reset() {
        upSelected = false;
    }

    public void show() {
        visible = true;
    }

    /**
     * Hides the guide; nothing is drawn for it here, so animated and immediate hides end alike.
     */
    public void hide(boolean animated) {
        visible = false;
    }

    /**
     * Moves the guide to a screen position and shows it there.
     */
    public void placeAt(int x, int y) {
        // Example: placeAt(120, 300) stores 120 and 300 and makes isVisible true.
        lastX = x;
        lastY = y;
        show();
    }

    public boolean isVisible() {
        return visible;
    }
}
