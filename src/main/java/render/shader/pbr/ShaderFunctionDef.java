/*
 * Assembles the text of one GLSL function definition from annotation lines, a return type, a name,
 * a parameter list and a body, and keeps the name so callers can reference the function.
 */
package render.shader.pbr;

public class ShaderFunctionDef {

  public final String functionName;
  public final String definition; // full definition

  public ShaderFunctionDef(String[] annotations, String name, String returnType, String[] parameters, String bodyCode) {
    functionName = name;
    StringBuilder builder = new StringBuilder();
    for (String annotation : annotations) {
      builder.append(annotation);
      builder.append('\n');
    }
    builder.append(returnType).append(" ").append(name).append("(");
    // Parameters are comma-joined, and an empty array gives name(), as TextureSlot's getter uses.
    for (int i = 0; i < parameters.length; i++) {
      builder.append(parameters[i]);
      if (i < parameters.length - 1)
        builder.append(',');
    }
    builder.append(") { \n").append(bodyCode).append("}\n");
    definition = builder.toString();
  }
}
