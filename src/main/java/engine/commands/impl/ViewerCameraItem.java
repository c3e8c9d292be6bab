/*
 * An immutable pair of a name and an id. toString joins them with a bar, so name "door" and id 7
 * print as door|7.
 */
package engine.commands.impl;

/**
 * A named scene object handed to the viewer with its id, as the configurator sends the parts of a
 * configuration (name and id pairs) to the engine.
 */
public class ViewerCameraItem {

  public final String name;

  public final long id;

  public ViewerCameraItem(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name + "|" + id;
  }
}
