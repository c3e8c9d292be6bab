/*
 * Builds its message from accessory.code and parent.getName(), so both arguments must be non-null;
 * unlike the other load errors, it extends Exception directly.
 */
package app.ui.picking.errors;

import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;

/**
 * An accessory could not be attached to the furniture it was loaded onto.
 */
public class AccessoryLoadException extends Exception {

  public final ItemNode accessory;
  public final Furniture2 parent;

  public AccessoryLoadException(final ItemNode accessory, final Furniture2 parent) {
    super("Accessory " + accessory.code + " cannot be attached to " + parent.getName());
    this.accessory = accessory;
    this.parent = parent;
  }
}
