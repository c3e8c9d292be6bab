package app.capture;

/**
 * What the contextual objects of the scene record of a view so it can be restored later; handed out
 * as copies so a receiver never shares the engine's own.
 */
public class ViewCapture {

  public ViewCapture() {
  }

  public ViewCapture(final ViewCapture other) {
  }
}
