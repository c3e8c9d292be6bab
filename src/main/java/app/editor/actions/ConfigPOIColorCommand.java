/*
 * Copies eight caller-set colors into the matching shared TextColors entries by writing r, g, b
 * and a into the existing TextColors objects through setComponents, rather than assigning new
 * references. Undo does nothing.
 */
package app.editor.actions;

import com.badlogic.gdx.graphics.Color;

import app.quadenix.room.layout.ViewerEngine;
import app.report.text.TextColors;
import command.Command;

public class ConfigPOIColorCommand extends Command {
  
  /**
   * Apply only reads these fields, component by component, so later edits to these Color objects
   * do not reach TextColors.
   */
  public Color baseColor;
  public Color hoverColor;
  public Color selectedColor;
  public Color lockedColor;
  public Color warningColor;
  public Color errorColor;
  public Color ghostColor;
  public Color highlightColor;
  
  public ConfigPOIColorCommand(
      final ViewerEngine engine
  ) {
    super( engine );
    name = "CmdConfigPOIColor";
  }
  
  @Override
  public void apply() {
    
    // All eight fields must be non-null. A null one throws at its own line, after the colors above
    // it have already been changed.
    TextColors.baseColor      .setComponents( baseColor     .r, baseColor     .g, baseColor     .b, baseColor     .a );
    TextColors.hoverColor     .setComponents( hoverColor    .r, hoverColor    .g, hoverColor    .b, hoverColor    .a );
    TextColors.selectedColor  .setComponents( selectedColor .r, selectedColor .g, selectedColor .b, selectedColor .a );
    TextColors.lockedColor    .setComponents( lockedColor   .r, lockedColor   .g, lockedColor   .b, lockedColor   .a );
    TextColors.warningColor   .setComponents( warningColor  .r, warningColor  .g, warningColor  .b, warningColor  .a );
    TextColors.errorColor     .setComponents( errorColor    .r, errorColor    .g, errorColor    .b, errorColor    .a );
    TextColors.ghostColor     .setComponents( ghostColor    .r, ghostColor    .g, ghostColor    .b, ghostColor    .a );
    TextColors.highlightColor .setComponents( highlightColor.r, highlightColor.g, highlightColor.b, highlightColor.a );
    
  }
  
  @Override
  public void undo() {

  }

}
