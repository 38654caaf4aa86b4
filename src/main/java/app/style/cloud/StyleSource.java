/*
 * A marker type that adds no members to Refreshable.
 */
package app.style.cloud;

public interface StyleSource extends Refreshable {
}
