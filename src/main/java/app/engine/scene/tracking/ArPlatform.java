/*
 * A private constructor keeps this holder from being instantiated, leaving only the nested Engine
 * enum; ContextualVisibility starts from its first constant.
 */
package app.engine.scene.tracking;

/**
 * The AR platforms the engine can be driven by.
 */
public final class ArPlatform {

  private ArPlatform() {
  }

  /**
   * Which AR engine feeds the tracking; the bridge engine gets its frames through the app's own
   * bridge instead of a native session.
   */
  public enum Engine {
    ARCORE_ENGINE,
    ARKIT_ENGINE,
    BRIDGE_ENGINE
  }
}
