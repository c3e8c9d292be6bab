package app.ui.picking;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import app.assets.Assets;
import app.flooring.poi.Furniture2;
import app.quadenix.room.layout.RoomController;
import app.quadenix.room.layout.ViewerEngine;
import app.poi.controller.UiSettings;
import app.scene.model.ModelParameters;
import app.ui.render.RenderController;
import app.ui.selection.InteractionHandlers;
import app.ui.selection.SelectionManager;
import app.ui.selection.SelectionSet;
import engine.collections.InnerArray;

/**
 * Touch input for the 3D viewer.
 * <p>
 * Picks objects through the {@link Referencer} on a tap or a long press and
 * passes the result to the registered {@link InteractionHandlers.Handler2} listeners.
 */
public class TouchInputHandler implements InputProcessor, Disposable {

    /** Screen position where the current touch started. */
    public final Vector2 touchOrigin = new Vector2();
    /** Set when a long press fires; cleared once handled or when the touch is dragged. */
    public boolean longPressTriggered;
    /** True while the current touch has not moved beyond the click radius. */
    public boolean touchArmed;
    /**
     * Cleared once a tap has been handled at touch-down or by the long press, so touchUp does not
     * handle the same touch a second time.
     */
    public boolean tapEligible = true;
    public final RenderController config;
    /** Listeners notified with each pick result. */
    public final InteractionHandlers listeners;
    public final ViewerEngine controller;
    public SelectionSet selection;
    public final LongPressTask longPressHandler;

    public TouchInputHandler(final RenderController config, final ViewerEngine controller) {
        this.config = config;
        this.controller = controller;
        this.listeners = new InteractionHandlers();
        this.longPressHandler = new LongPressTask(this);
    }

    /**
     * Returns true when the touch has not moved far enough to cancel a click or long press.
     */
    public static boolean isWithinClickRadius(final float screenX, final float screenY, final Vector2 origin) {
        // Measured per axis, so the zone is a square: with DENSITY_2 a move of up to 20 pixels in
        // both X and Y still counts as a click.
        return (Assets.screenDensity.clicPrecision >= Math.abs(screenX - origin.x)) &&
            (Assets.screenDensity.clicPrecision >= Math.abs(screenY - origin.y));
    }

    public void addListener(final InteractionHandlers.Handler2 listener) {
        listeners.handlers.add(listener);
    }

    /**
     * Returns true when nothing is selected and the render mode is not
     * {@link RenderController.RenderMode#RENDER_MODE_VIEWER}; the tap is then handled on touch down.
     */
    public final boolean renderModeAllowsHandleTap() {
        // Needs selection to be set before the first touch, or this throws.
        return selection.selected.isEmpty() && config.mode != RenderController.RenderMode.RENDER_MODE_VIEWER;
    }

    public void handleTap(final int screenX, final int screenY) {
        // The tap reaches the listeners whether or not anything was picked.
        final Referencer.Ticket clic = Referencer.getInstance().pickObj(screenX, screenY, true);
        final Referencer.Ticket.TicketEntry entry = clic.object();
        final RoomController roomTile = controller.sceneContext;
        if ( entry == null ) {
            // Nothing picked: clear the current selection.
            final SelectionManager selectionManager = roomTile.floorManager;
            final SelectionSet selectionSet = selectionManager.selection;
            // Each selected item is cast to Furniture2, so anything else in the selection throws
            // here.
            final InnerArray.InnerArrayIterator iterator = new InnerArray.InnerArrayIterator<>(selectionSet.selected);
            while ( iterator.hasNext() ) {
                ((Furniture2) iterator.next()).deselect();
            }
            selectionSet.selected.clear();
            synchronized (selectionSet) {
                selectionSet.ids.clear();
                // After clearing, -1 is added back as the only id, and -1 is also what
                // selectObject and focusObject get.
                selectionSet.ids.add(-1L);
            }
            selectionManager.saveSnapshot();
            controller.selectObject(-1L, -1L, false, false, null);
            controller.poiController.showDimensions(-1L, false, true);
        } else {
            // Consume a pending long press on a furniture object.
            final BasicObj obj = entry.getIntersectedObj();
            // Tests the direct parent's type but casts the root parent; the two must both be
            // Furniture2.
            if ( obj.getParent() instanceof Furniture2 ) {
                final Furniture2 poi = (Furniture2) obj.getRootParent();
                final ModelParameters p = poi.options;
                // Only a long press on an object whose options show axes hides it, and it must
                // also have a label and a visible point of interest.
                if ( longPressTriggered && p.showAxes ) {
                    final boolean hasLabel = p.labelStyle.uiMode != UiSettings.UiMode.NO_UI;
                    if ( hasLabel && poi.hasVisiblePoi() ) {
                        roomTile.wallManager.active = true;
                        poi.hidden = true;
                        controller.applyRenderModeVisibility(true);
                    }
                    longPressTriggered = false;
                }
            }
        }
        for (final InteractionHandlers.Handler2 h : listeners.handlers) {
            // Inactive handlers are skipped; the first active one that returns true stops the
            // rest.
            if ( h.active && h.handle(clic) ) { break; }
        }
    }

    @Override
    public void dispose() {
        listeners.handlers.clear();
    }

    @Override
    public boolean keyDown(final int keycode) {return false;}

    @Override
    public boolean keyUp(final int keycode) {return false;}

    @Override
    public boolean keyTyped(final char character) {return false;}

    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        // Only the first finger with the primary button starts a tap or a long press.
        if ( 0 == pointer && 0 == button ) {
            tapEligible = true;
            longPressTriggered = false;
            touchOrigin.set(screenX, screenY);
            touchArmed = true;
            this.longPressHandler.touchX = screenX;
            this.longPressHandler.touchY = screenY;
            // If a task is still pending it is not rescheduled, so the press is timed from the
            // earlier touch-down, using the new coordinates.
            if ( !this.longPressHandler.isScheduled() ) {
                Timer.schedule(this.longPressHandler, 0.5f);
            }
            // In this mode the tap is handled at once, and touchUp then skips it.
            if ( renderModeAllowsHandleTap() ) {
                handleTap(screenX, screenY);
                tapEligible = false;
            }
        }
        // A second finger cancels the pending long press.
        if ( 1 == pointer ) {
            this.longPressHandler.cancel();
        }
        return false;
    }

    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        if ( touchArmed && pointer == 0 ) {
            if ( !isWithinClickRadius(screenX, screenY, touchOrigin) ) {
                touchArmed = false;
                this.longPressHandler.cancel();
                longPressTriggered = false;
            }
        }
        return false;
    }

    // A touch the system cancels ends like a release, so no gesture is left half done.
    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button) {
      return touchUp(x, y, pointer, button);
    }

    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        // Releasing any pointer cancels the pending long press.
        this.longPressHandler.cancel();
        // Moving outside the radius and then back still counts as a click here only if touchArmed
        // is still set; any drag past the radius clears it for good.
        if ( tapEligible && touchArmed && pointer == 0 && button == 0 && isWithinClickRadius(screenX, screenY, touchOrigin) ) {
            if ( !renderModeAllowsHandleTap() ) {
                handleTap(screenX, screenY);
                return true;
            }
        }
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

    public static class LongPressTask extends Timer.Task {
        public final TouchInputHandler owner;
        /** Screen X of the finger, updated on each primary touch-down. */
        public int touchX;
        /** Screen Y of the finger, updated on each primary touch-down. */
        public int touchY;

        public LongPressTask(final TouchInputHandler owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Runs 0.5 s after touch-down; it fires only if the first finger is still down and no
            // second one is.
            if ( Gdx.input.isTouched(0) && !Gdx.input.isTouched(1) ) {
                this.owner.longPressTriggered = true;
                this.owner.handleTap(touchX, touchY);
                this.owner.tapEligible = false;
            }
        }
    }
}
