/*
 * Pairs a shader variable name and its enabling flag macro with the declaration text;
 * createUniform wraps a uniform declaration in #ifdef of that flag.
 */
package render.shader.pbr;

public class UniformDeclaration {

  public final String name;
  public final String flagName;

  public final String declaration;

  public UniformDeclaration(String preText, String name, String flag, String declaration) {
    this.name = name;
    this.flagName = flag;
    this.declaration = declaration;
  }

  public static UniformDeclaration createUniform(String type, String uniformName, String flag) {
    return new UniformDeclaration(type, uniformName, flag,
        "#ifdef " + flag + " \n" + "   uniform " + type + " " + uniformName + ";\n" + "#endif\n");
  }

  /**
   * Returning the name lets string concatenation in generated code insert the identifier directly.
   */
  @Override public String toString() {
    return this.name;
  }
}
