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
    // Each channel goes to its own material field, which the point cloud shader reads.
    float alpha = color.a, red = color.r, green = color.g, blue = color.b;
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
