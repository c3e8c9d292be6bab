/*
 * Lifecycle callbacks for a screen: setup, showing and hiding, per-frame update and render,
 * resizing, pausing, resuming and teardown.
 */
package app.quadenix.room.layout;

public interface ScreenLifecycle {

    void init();

    void onShow();

    void onUpdate();

    void onRender();

    void resize(final int width, final int height);

    void setVisible(boolean visible);

    void onHide();

    void onPause();

    void onResume();

    void onDestroy();
}
