package app.flooring.scene;

import app.tracking.ChangeKind;
import app.tracking.Piece;

/**
 * Follows the surfaces the AR tracking finds, to lay the flooring on them.
 */
public interface FlooringListener {

    /**
     * A surface was added, updated or removed.
     */
    void update(Piece plane, ChangeKind changeType);

    /**
     * Forgets the surfaces followed so far, e.g. when tracking starts again.
     */
    void reset();
}
