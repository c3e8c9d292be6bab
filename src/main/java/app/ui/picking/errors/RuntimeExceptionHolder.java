/*
 * A static list shared by the whole process: record appends in arrival order and nothing here
 * removes entries, so whoever reads errors decides when to clear them.
 */
package app.ui.picking.errors;

import com.badlogic.gdx.utils.Array;

/**
 * Keeps the errors met while the engine ran commands, in order, so the host can read what failed
 * after the frame instead of the failure stopping the frame.
 */
public final class RuntimeExceptionHolder {

  public static final Array<Throwable> errors = new Array<>();

  private RuntimeExceptionHolder() {
  }

  /**
   * Records an error, whether it stopped a command or only a part of it (one accessory).
   */
  public static void record(final Throwable error) {
    errors.add(error);
  }
}
