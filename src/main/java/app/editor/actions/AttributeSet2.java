package app.editor.actions;

/**
 * A set of attributes an editor action hands down the tree of scene objects, each object applying
 * the ones it knows.
 */
public class AttributeSet2 {
}
