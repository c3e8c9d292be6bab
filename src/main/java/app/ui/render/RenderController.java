/*
 * Keeps the current render mode and a list of listeners for mode changes. Each RenderMode constant
 * fixes three flags: whether it is a 2D editor mode, whether it captures a background, and whether
 * it is an AR mode. dispose only empties the listener list.
 */
package app.ui.render;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class RenderController implements Disposable {

    public RenderController(RenderMode startMode) {
        this.mode = startMode;
        listeners = new ArrayList<>();
    }

    public RenderMode mode;

    public final ArrayList<RenderModeListener> listeners;

    public void addListener(RenderModeListener renderModeListener) {
        // Null listeners and ones already in the list, compared by equals, are ignored, so each
        // listener is registered at most once.
        if (renderModeListener != null && !listeners.contains(renderModeListener)) {
            listeners.add(renderModeListener);
        }
    }

    @Override
    public void dispose() {
        listeners.clear();
    }

    /**
     * Constructor arguments are, in order, is2DEditor, hasBackgroundCapture and isAR; for example
     * RENDER_MODE_FREEZE only captures a background, and both RENDER_MODE_AR and
     * RENDER_MODE_CORNER_POINTER count as AR.
     */
    public enum RenderMode {
        RENDER_MODE_VIEWER(false, false, false),
        RENDER_MODE_AR(false, false, true),
        RENDER_MODE_FREEZE(false, true, false),
        RENDER_MODE_WHITE_PAGE_VIEWER(false, true, false),
        RENDER_MODE_EDITOR(true, false, false),
        RENDER_MODE_LINE_EDITOR(true, false, false),
        RENDER_MODE_WHITE_PAGE_EDITOR(true, false, false),
        RENDER_MODE_Y_UP_EDITION(false, true, false),
        RENDER_MODE_CORNER_POINTER(false, false, true);

        public final boolean is2DEditor;
        public final boolean hasBackgroundCapture;
        public final boolean isAR;

        RenderMode(boolean is2DEditor, boolean hasBackgroundCapture, boolean isAR) {
            this.is2DEditor = is2DEditor;
            this.hasBackgroundCapture = hasBackgroundCapture;
            this.isAR = isAR;
        }

        public final boolean hasBackgroundCapture() {
            return hasBackgroundCapture;
        }

        public final boolean is2DEditor() {
            return is2DEditor;
        }
    }
}
