/*
 * Tracks active touch pointers by id and turns their movement into gestures for registered
 * listeners. The centroid is the mean pointer position, and delta is how far it moved between two
 * centroid updates. touchDown and touchUp change the pointer set, and then updateState ends any
 * running gesture and restarts it if pointers remain. touchDragged only evaluates once every
 * pointer has moved since the last check. A large enough centroid move starts the gesture and
 * calls onStart on each listener, and a smaller one ends the gesture.
 */
package input.gesture;

import app.geom.vector2.Vector22;
import app.assets.Assets;
import engine.collections.InnerArray;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MultiTouchDetector implements TouchDetector<MultiTouchDetector> {

    public final Collection<GestureListener<MultiTouchDetector>> listeners = new InnerArray<GestureListener<MultiTouchDetector>>(16);
    /**
     * Keyed by pointer id; a touchDown with an existing id replaces that pointer.
     */
    public final Map<Integer, Pointer> pointers = new HashMap<Integer, Pointer>();
    public final Pointer centroid = new Pointer(0, 0);
    /**
     * New centroid minus previous centroid.
     */
    public final Vector22 delta = new Vector22();
    public Button button = null; // button associated with the last touch down event
    /**
     * True while a gesture is in progress, between notifyStart and onCancel.
     */
    public boolean touched;

    @Override
    public void addListener(GestureListener<MultiTouchDetector> listener) {

        this.listeners.add(listener);

    }

    @Override
    public void touchUp(int x, int y, int pointer, Button button) {

        this.pointers.remove(pointer);

        // Releasing a different button than the last one pressed leaves button unchanged.
        if (this.button == button) {

            this.button = null;

        }

        this.updateState();

    }

    @Override
    public void touchDown(int x, int y, int pointer, Button button) {

        this.pointers.put(pointer, new Pointer(x, y));
        this.button = button;

        this.updateState();

    }

    /**
     * Gesture begin is sent as onChange, where GestureController claims its lock.
     */
    public final void notifyStart() {

        for (GestureListener<MultiTouchDetector> listener : this.listeners) {

            listener.onChange(this);

        }

    }

    public final void onCancel() {

        for (GestureListener<MultiTouchDetector> listener : this.listeners) {

            listener.onEnd(this);

        }

    }

    public final void updateState() {

        this.updateCentroid();

        boolean wasTouched = this.touched;

        // A change in pointer count ends the running gesture so controllers release the lock. This
        // lets a different mode claim it, e.g. going from one finger to two switches from rotation
        // to pan.
        if (wasTouched) {

            this.touched = false;
            this.onCancel();

        }

        // Only a gesture already running restarts here; a fresh touch starts one only in
        // touchDragged.
        if (wasTouched && !this.pointers.isEmpty()) {

            this.touched = true;
            this.notifyStart();

        }

        // Clearing the flags makes the next evaluation wait until every pointer has moved again.
        for (Pointer pointer : this.pointers.values()) {

            pointer.dragged = false;

        }

    }

    public final void updateCentroid() {

        if (this.pointers.isEmpty()) {

            this.delta.setAll(0);
            this.centroid.position.setAll(0);

        } else {

            // Example: old centroid (10,10) with pointers (20,10) and (20,30) gives new centroid
            // (20,20) and delta (10,10).
            this.delta.set(this.centroid.position);

            this.centroid.position.setAll(0);

            for (Pointer pointer : this.pointers.values()) {

                this.centroid.position.add(pointer.position);

            }

            this.centroid.position.scale(1.0f / this.pointers.size());

            this.delta.scale(-1);
            this.delta.add(this.centroid.position);

        }

    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        // Drags for an unknown pointer id are ignored and only report the current touched state.
        Pointer found = this.pointers.get(pointer);

        if (found != null) {

            found.position.x = x;
            found.position.y = y;
            found.dragged = true;

            boolean allDragged = true;

            for (Pointer other : this.pointers.values()) {

                // Evaluating only after all pointers moved avoids a half-size delta when one
                // finger of two reports before the other.
                allDragged = allDragged & other.dragged;


            }

            if (allDragged) {

                this.updateCentroid();

                float epsilon = Assets.screenDensity.clicPrecision;

                // The threshold is a fifth of the click precision, e.g. precision 10 requires more
                // than 2 pixels of centroid movement.
                if (this.delta.length() > epsilon * 0.2f) {

                    if (!this.touched) {

                        this.touched = true;
                        this.notifyStart();

                    }

                    for (GestureListener<MultiTouchDetector> listener : this.listeners) {

                        listener.onStart(this);

                    }

                } else {

                    // Too small a movement ends the gesture, which frees the controller lock.
                    if (this.touched) {

                        this.touched = false;
                        this.onCancel();

                    }

                }
                for (Pointer inner : this.pointers.values()) {

                    inner.dragged = false;

                }

            }

        }

        return this.touched;

    }

}
