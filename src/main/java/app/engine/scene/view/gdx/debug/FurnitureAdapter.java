/*
 * Static debug settings behind a private constructor, so the class is never instantiated; the
 * flags are plain mutable statics, read when the engine initialises.
 */
package app.engine.scene.view.gdx.debug;

/**
 * Process-wide debug switches of the 3D engine, read when the engine is initialised.
 */
public final class FurnitureAdapter {

  /**
   * Bit 2 creates the mask object; bits 2 and 4 together also route input to it.
   */
  public static int debugFlags;

  /**
   * When set, the POI controller's debug overlay receives input before the touch controller.
   */
  public static boolean poiDebugInput;

  private FurnitureAdapter() {
  }
}
