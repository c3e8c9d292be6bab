/*
 * A non-selectable scene object that subscribes to a ValueSubject of focused objects at
 * construction. It moves its target to each published value and drops the target when the subject
 * completes. The masked flag is kept apart from the target: toggleMask flips it and applies it to
 * the current target, and setTarget moves the mask from the old target to the new one. As an
 * InputProcessor it consumes only the M key-down; every other event returns false. remove disposes
 * the subscription before clearing the target, so no later value can put the mask back.
 */
package app.engine.scene.view.gdx.overlay;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.subject.Disposable;
import app.subject.Observer;
import app.subject.ValueSubject;

/**
 * Debug object (debug flag bit 2) that follows the object the contextual visibility focuses and
 * puts its crop mask on and off; with debug bits 2 and 4 it takes input, the M key toggling the
 * mask of the focused object.
 */
public class MaskObject extends SimpleObj implements InputProcessor {

    /**
     * Object the focus is on, or null.
     */
    public BasicObj target;

    /**
     * Whether the target's crop mask is on.
     */
    public boolean masked;

    /**
     * Kept so remove can end the subscription; otherwise the subject would go on calling setTarget
     * after removal.
     */
    private final Disposable subscription;

    public MaskObject(final BasicObj parent, final ValueSubject<BasicObj> focusSource) {
        super(parent);
        setSelectable(false);
        subscription = focusSource.subscribe(new Observer<BasicObj>() {
            @Override
            public void onNext(final BasicObj value) {
                setTarget(value);
            }

            @Override
            public void onComplete() {
                setTarget(null);
            }
        });
    }

    /**
     * Moves the mask to a new target: the old one loses it, the new one gets it if it is on.
     */
    public void setTarget(final BasicObj object) {
        // The same object, null to null included, changes nothing, so a repeated value neither
        // removes nor reapplies the mask.
        if (object == target) return;
        // The old target is unmasked before the switch, so at most one object carries this mask.
        if (target != null && masked) target.addCropMask(false);
        target = object;
        if (target != null && masked) target.addCropMask(true);
    }

    public void toggleMask() {
        masked = !masked;
        // With no target only the flag flips, and the next setTarget applies it.
        if (target != null) target.addCropMask(masked);
    }

    @Override
    public void remove() {
        subscription.dispose();
        setTarget(null);
        super.remove();
    }

    @Override
    public boolean keyDown(final int keycode) {
        // Other keys return false, so the next input processor sees them.
        if (keycode != Input.Keys.M) return false;
        toggleMask();
        return true;
    }

    @Override
    public boolean keyUp(final int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

    @Override
    public boolean touchCancelled(final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(final float amountX, final float amountY) {
        return false;
    }
}
