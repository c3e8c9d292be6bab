/*
 * Checked and a LoadException, so handlers of load failures catch it; it carries only a message.
 */
package app.ui.picking;

import app.ui.picking.errors.LoadException;

/**
 * An accessory that can only be placed in a room, loaded while the scene has none.
 */
public class AccessoryNoRoomException extends LoadException {
    public AccessoryNoRoomException(final String message) {
        super(message);
    }
}
