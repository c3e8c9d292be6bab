/*
 * Implementations get startMove, refresh and one call per direction press with the button number,
 * and report back whether that button is still held.
 */
package app.ui.input;

/**
 * Editing actions the scene's input listener answers besides raw input: starting a move of the
 * selection, refreshing its state, and the four direction presses (for example arrow buttons),
 * each returning whether the button is still held.
 */
public interface SceneListener {

    void startMove();

    void refresh();

    boolean onForwardPress(int button);

    boolean onBackwardPress(int button);

    boolean onLeftPress(int button);

    boolean onRightPress(int button);
}
