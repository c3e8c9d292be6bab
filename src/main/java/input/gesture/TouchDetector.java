/*
 * Contract for detectors fed raw touch-down, drag and touch-up events by pointer id and notifying
 * their GestureListeners. touchDragged returns whether a gesture is active.
 */
package input.gesture;

public interface TouchDetector<Data> {

    void addListener(GestureListener<Data> listener);
    void touchUp(int x, int y, int pointer, Button button);
    void touchDown(int x, int y, int pointer, Button button);
    boolean touchDragged(int x, int y, int pointer);

    public enum Button {
        LEFT_MOUSE_BUTTON,
        RIGHT_MOUSE_BUTTON,
        MIDDLE_MOUSE_BUTTON;
    }

}
