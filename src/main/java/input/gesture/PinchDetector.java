/*
 * Tracks touch pointers by id and detects pinches from how far they spread around their centroid.
 * The spread, held in distance, is the length of the mean absolute x and y offsets of the pointers
 * from the centroid. lastDistance keeps the spread from the previous update. touchDragged waits
 * until every pointer has moved, then treats the drag as a pinch only when three things hold
 * together: the spread is non-trivial, the spread changed, and the centroid stayed nearly still.
 * Pointer changes restart or end the pinch as in MultiTouchDetector.
 */
package input.gesture;

import app.geom.vector2.Vector22;
import app.assets.Assets;
import engine.collections.InnerArray;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class PinchDetector implements TouchDetector<PinchDetector> {

    public final Collection<GestureListener<PinchDetector>> listeners = new InnerArray<GestureListener<PinchDetector>>(16);
    public final Map<Integer, Pointer> pointers = new HashMap<Integer, Pointer>();
    public final Pointer centroid = new Pointer(0, 0);
    public final Vector22 delta = new Vector22();
    /**
     * Current spread of the pointers around their centroid, in pixels.
     */
    public float distance;
    /**
     * Spread before the most recent update; compared with distance to detect a pinch and read by
     * PinchZoomController.
     */
    public float lastDistance;
    public boolean pinching;

    @Override
    public void addListener(GestureListener<PinchDetector> listener) {

        this.listeners.add(listener);

    }

    @Override
    public void touchUp(int x, int y, int pointer, Button button) {

        this.pointers.remove(pointer);
        this.updateState();

    }

    @Override
    public void touchDown(int x, int y, int pointer, Button button) {

        this.pointers.put(pointer, new Pointer(x, y));
        this.updateState();

    }

    public final void notifyStart() {

        for (GestureListener<PinchDetector> listener : this.listeners) {

            listener.onChange(this);

        }

    }

    public final void onCancel() {

        for (GestureListener<PinchDetector> listener : this.listeners) {

            listener.onEnd(this);

        }

    }

    public final void updateState() {

        this.updateDistance();

        boolean oldPinching = this.pinching;
        // After a pointer is added or removed, lastDistance is set to the new spread. The jump in
        // spread caused by the pointer change therefore never reads as a pinch step.
        this.lastDistance = this.distance;

        if (this.pinching) {

            this.pinching = false;
            this.onCancel();

        }

        // A running pinch restarts only if the new spread exceeds the full click precision; a
        // single remaining pointer has spread 0 and so ends it.
        if (this.distance > Assets.screenDensity.clicPrecision && oldPinching) {

            this.pinching = true;
            this.notifyStart();

        }

        for (Pointer pointer : this.pointers.values()) {

            pointer.dragged = false;

        }

    }

    public final void updateDistance() {

        // Saves the previous spread so touchDragged can compare old and new.
        this.lastDistance = this.distance;

        if (this.pointers.isEmpty()) {

            this.centroid.position.setAll(0);
            this.delta.setAll(0);

        } else {

            this.delta.set(this.centroid.position);

            this.centroid.position.setAll(0);

            for (Pointer pointer : this.pointers.values()) {

                this.centroid.position.add(pointer.position);

            }

            this.centroid.position.scale(1.0f / this.pointers.size());

            this.delta.scale(-1);
            this.delta.add(this.centroid.position);

            float sx = 0;
            float sy = 0;

            for (Pointer pointer : this.pointers.values()) {

                // Example: pointers (0,0) and (6,8) have centroid (3,4), giving sx 6 and sy 8, dx
                // 3, dy 4 and distance 5, which is half the finger gap for two pointers.
                sx += Math.abs(pointer.position.x - this.centroid.position.x);
                sy += Math.abs(pointer.position.y - this.centroid.position.y);

            }

            float dx = sx / this.pointers.size();
            float dy = sy / this.pointers.size();

            this.distance = (float) Math.sqrt(dx * dx + dy * dy);

        }

    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        Pointer found = this.pointers.get(pointer);

        if (found != null) {

            found.position.x = x;
            found.position.y = y;
            found.dragged = true;

            boolean allDragged = true;

            for (Pointer other : this.pointers.values()) {

                allDragged = allDragged & other.dragged;


            }

            if (allDragged) {

                float epsilon = Assets.screenDensity.clicPrecision;

                this.updateDistance();

                // With precision 10 the pinch needs spread above 2, a spread change above 2 and a
                // centroid move under 10.
                boolean s1 = this.distance > epsilon * 0.2f;
                boolean s2 = Math.abs(this.distance - this.lastDistance) > epsilon * 0.2f;
                // Requiring a still centroid keeps a two-finger drag, used for panning, from
                // reading as a pinch.
                boolean s3 = this.delta.length() < epsilon * 1.0f;

                if (s1 && s2 && s3) {

                    if (!this.pinching) {

                        this.pinching = true;
                        this.notifyStart();

                    }

                    for (GestureListener<PinchDetector> listener : this.listeners) {

                        listener.onStart(this);

                    }

                } else {

                    if (this.pinching) {

                        this.pinching = false;
                        this.onCancel();

                    }

                }
                for (Pointer inner : this.pointers.values()) {

                    inner.dragged = false;

                }

            }

        }

        // Tells the caller whether a pinch is active after this drag.
        return this.pinching;

    }

}
