/*
 * Holds only a log tag and a reference to itself; it declares no behaviour.
 */
package jp.co.valvolix.app;

public final class ActionBarView {
	private static final String TAG = ActionBarView.class.getSimpleName();
	
	private final ActionBarView self = this;
}
