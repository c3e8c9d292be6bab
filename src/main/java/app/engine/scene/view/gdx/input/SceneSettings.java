/*
 * Bundles the editor's result holder, created once and final, with the scene input the engine
 * assigns later; sceneInput is null until then.
 */
package app.engine.scene.view.gdx.input;

import app.editor.result.ResultHolder;

/**
 * Settings the host shares with the engine: where editor results go and the scene's input.
 */
public class SceneSettings {

  public final ResultHolder result = new ResultHolder();

  /**
   * Input of the scene, set by the engine that uses these settings.
   */
  public SceneInput sceneInput;
}
