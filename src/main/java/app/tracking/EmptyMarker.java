/*
 * Declares an empty class that has no fields or methods.
 */
package app.tracking;

public class EmptyMarker {}
