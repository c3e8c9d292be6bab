/*
 * Empty class, and MaxValueFilter and RangeFocusListener each take one in their constructors.
 */
package app.support;

@SuppressWarnings("WeakerAccess")
public class InputConfig {
}
