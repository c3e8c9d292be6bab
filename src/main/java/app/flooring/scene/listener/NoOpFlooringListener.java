package app.flooring.scene.listener;

import app.tracking.ChangeKind;
import app.tracking.Piece;

/**
 * A listener that does nothing with the notifications.
 */
public class NoOpFlooringListener extends AbstractFlooringListener {

	/**
	 * Changes are ignored; nothing gets queued or shown.
	 */
	@Override
	public void update (Piece Piece, ChangeKind changeType) {

	}

	/**
	 * Nothing to clear, since this listener keeps no state.
	 */
	@Override
	public void reset () {

	}
}
