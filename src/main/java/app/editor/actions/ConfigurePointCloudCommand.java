package app.editor.actions;

import com.badlogic.gdx.graphics.Color;

import app.geom.vector4.Color2;
import app.quadenix.room.layout.ViewerEngine;
import app.render.pass.background.BackgroundRenderer;
import command.Command;

/**
 * Updates the point cloud color and point size.
 */
public class ConfigurePointCloudCommand extends Command {
  
  public ConfigurePointCloudCommand(
      final ViewerEngine editor
  ) {
    super( editor );
    name = "CmdConfigurePointCloud";
    recordable = false;
  }
  
  public Color color;
  public int pointSize;
  
  @Override
  public void apply() {
    final Color color = this.color;
    // Channels are shifted: r goes to alpha, g to red, b to green, a to blue. Keep this ordering
    // when editing, since the shader material reads these fields.
    float alpha = color.r, red = color.g, green = color.b, blue = color.a;
    final BackgroundRenderer.ShaderSettings release = BackgroundRenderer.shaderSettings;
    final Color2 material = release.material;
    material.alpha = alpha;
    material.red = red;
    material.green = green;
    material.blue = blue;
    release.pointSize = pointSize;
  }
  
  @Override
  public void undo() {
  }
  
}
