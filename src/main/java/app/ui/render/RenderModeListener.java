/*
 * Receives render mode transitions as a pair of current and next mode; the update callback also
 * gets an UpdateListener alongside them.
 */
package app.ui.render;

import app.tracking.UpdateListener;

public interface RenderModeListener {
    void onModeUpdated(
        RenderController.RenderMode currentMode,
        RenderController.RenderMode nextMode,
        UpdateListener updateListener
    );

    void onModeChanged(
        RenderController.RenderMode currentMode,
        RenderController.RenderMode nextMode
    );

    void onModeLeft(
        RenderController.RenderMode currentMode,
        RenderController.RenderMode nextMode
    );
}
