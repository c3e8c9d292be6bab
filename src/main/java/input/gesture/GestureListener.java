/*
 * Callbacks detectors invoke with their own state: onChange when a gesture begins, onStart per
 * qualifying movement, onEnd when it stops.
 */
package input.gesture;

public interface GestureListener<GestureData> {

    void onStart(GestureData gesture);
    void onEnd(GestureData gesture);
    void onChange(GestureData gesture);

}
