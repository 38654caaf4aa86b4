/*
 * Holds one compile-time int constant, read without an instance.
 */
package app.resources;

public final class Bool {
  public static final int preferences_prefer_dual_pane = 2130968577;
}
