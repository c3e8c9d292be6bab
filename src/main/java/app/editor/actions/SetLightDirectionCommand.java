/*
 * Copies the command's direction into the shared light direction held by ServiceLocator.
 */
package app.editor.actions;

import com.badlogic.gdx.math.Vector3;

import app.geom.vector3.Vector32;
import app.quadenix.room.layout.ViewerEngine;
import app.render.ServiceLocator;
import command.Command;

/** Command to change light direction. */
public class SetLightDirectionCommand extends Command {

  /**
   * Direction of light.
   */
  public Vector3 direction;

  /**
   * Inits the {@link SetLightDirectionCommand}.
   *
   * @param run Will run this command.
   */
  public SetLightDirectionCommand(final ViewerEngine run) {
    super(run);
    name = "CmdSetLightDirection";
  }

  @Override
  public void apply() {
    // Components are copied one by one into the existing vector, so later changes to direction do
    // not reach the light.
    final float newDx = direction.x;
    final float newDy = direction.y;
    final float newDz = direction.z;
    final Vector32 lightDirection = ServiceLocator.get().lightDirection;
    lightDirection.x = newDx;
    lightDirection.y = newDy;
    lightDirection.z = newDz;
  }

  @Override
  public String toString() {
    // Appends the direction between brackets after the base command text.
    return new StringBuilder(50).append(super.toString()).append(" [").append(direction.toString())
      .append(" ]").toString();
  }

  @Override
  public void undo() {
  }
}
