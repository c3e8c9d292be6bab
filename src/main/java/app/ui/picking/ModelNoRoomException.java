/*
 * Checked and a LoadException, so load failure handlers catch it too; it holds only a message.
 */
package app.ui.picking;

import app.ui.picking.errors.LoadException;

/**
 * A model that can only be shown in a room, loaded while the scene has none.
 */
public class ModelNoRoomException extends LoadException {
    public ModelNoRoomException(final String message) {
        super(message);
    }
}
