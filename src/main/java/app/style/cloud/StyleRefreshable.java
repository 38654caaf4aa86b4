package app.style.cloud;

/**
 * A component that can be refreshed and is told when a style has been added.
 */
public interface StyleRefreshable extends Refreshable {
	public void onStyleAdded();
}
