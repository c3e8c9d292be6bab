/*
 * Subclasses IllegalArgumentException, so existing catches of that exception also catch this one.
 */
package app.engine.ecs.core.errors.args;

/**
 * Thrown when the engine is handed an argument it cannot work with.
 */
public class EngineArgumentException extends IllegalArgumentException {

  public EngineArgumentException(final String message) {
    super(message);
  }
}
