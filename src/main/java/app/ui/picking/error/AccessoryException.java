/*
 * A checked LoadException that keeps the refused accessory and, when known, the furniture, so a
 * handler can report both; the message comes from the caller.
 */
package app.ui.picking.error;

import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.ui.picking.errors.LoadException;

/**
 * An accessory that a furniture refused: no compatible anchor, or no furniture for its anchor.
 */
public class AccessoryException extends LoadException {

    public final ItemNode accessory;

    /**
     * Furniture that refused it; null when none was found.
     */
    public final Furniture2 furniture;

    public AccessoryException(final ItemNode accessory, final Furniture2 furniture, final String message) {
        super(message);
        this.accessory = accessory;
        this.furniture = furniture;
    }
}
