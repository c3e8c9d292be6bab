/*
 * Implements the libGDX input processor, the scene listener hooks and Disposable with empty
 * bodies, so it can stand wherever an input handler is required but no interaction should happen.
 * Every boolean method returns false, which tells libGDX the event was not consumed and lets it
 * pass on to any later processor in a multiplexer.
 */
package app.ui.input;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Disposable;

import app.engine.scene.view.gdx.engine.CameraProvider;

/**
 * An input listener that ignores every event.
 */
public class NullInputListener implements InputProcessor, SceneListener, Disposable
{
	@Override public void startMove() {}
	@Override public void refresh() {}
	@Override public boolean onForwardPress    (int button) {return false;}
	@Override public boolean onBackwardPress   (int button) {return false;}
	@Override public boolean onLeftPress       (int button) {return false;}
	@Override public boolean onRightPress      (int button) {return false;}



	@Override public boolean mouseMoved  (int x, int y                      ) {return false;}
	@Override public boolean keyUp       (int keycode                      ) {return false;}
	@Override public boolean keyTyped    (char character                   ) {return false;}
	@Override public boolean keyDown     (int keycode                      ) {return false;}
	@Override public boolean scrolled    (float amountX, float amountY     ) {return false;}
	@Override public boolean touchCancelled(int x, int y, int pointer, int b) {return false;}
	@Override public boolean touchUp     (int x, int y, int pointer, int b) {return false;}
	@Override public boolean touchDragged(int x, int y, int pointer      ) {return false;}
	@Override public boolean touchDown   (int x, int y, int pointer, int b) {return false;}


	@Override public void dispose() {}


	/**
	 * The camera provider argument is neither stored nor read.
	 */
	public NullInputListener(final CameraProvider unused) {}
}
