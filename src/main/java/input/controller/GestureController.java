/*
 * Base class for camera controllers that share one drag lock, the previousDragMode field of the
 * TrackballController. A detector's onChange lets a controller whose matches accepts the gesture
 * claim the lock. Each onStart claims the lock if it is still free, then calls apply only for the
 * holder. onEnd frees the lock when this controller's mode holds it. Subclasses supply matches and
 * apply, and cast the detector to their own type.
 */
package input.controller;

import app.animation.tween.TrackballController;
import input.gesture.GestureListener;
import input.gesture.TouchDetector;

public abstract class GestureController<Detector extends TouchDetector> implements GestureListener {

    public final TrackballController.DragMode mode;
    public final TrackballController cameras;
    public boolean enabled = true;

    public GestureController(TrackballController.DragMode mode, TrackballController cameras) {

        this.mode = mode;
        this.cameras = cameras;

    }

    @Override
    public void onStart(Object gesture) {

        // The cast is unchecked and erased, so a wrong detector type only shows up in the
        // subclass's own cast.
        Detector detector = (Detector) gesture;

        if (this.cameras.enabled && this.enabled) {

            // The first controller to see a movement with no mode held claims the lock only when its
            // matches succeeds, so a gesture it does not match leaves the lock free for other modes.
            if (this.cameras.previousDragMode == null && this.matches(detector)) {

                this.cameras.previousDragMode = this.mode;

            }

            // Controllers with the same mode, such as the two zoom controllers, also share the
            // lock.
            if (this.cameras.previousDragMode == this.mode && this.matches(detector)) {

                this.apply(detector);

            }

        }

    }

    @Override
    public void onEnd(Object gesture) {

        Detector detector = (Detector) gesture;

        TrackballController.DragMode last = this.cameras.previousDragMode;

        // Only the mode holding the lock releases it, so one controller ending never frees
        // another's lock.
        if (this.cameras.enabled && this.enabled && last == this.mode) {

            this.cameras.previousDragMode = null;

        }

    }

    @Override
    public void onChange(Object gesture) {

        Detector detector = (Detector) gesture;

        // Claims the lock when a detector starts a gesture, before any movement is applied,
        // without calling apply.
        if (this.cameras.enabled && this.cameras.previousDragMode == null && this.enabled && this.matches(detector)) {

            this.cameras.previousDragMode = this.mode;

        }

    }

    public abstract boolean matches(Detector detector);
    public abstract void apply(Detector detector);

}
