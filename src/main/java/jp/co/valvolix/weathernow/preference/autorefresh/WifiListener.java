/*
 * Passes the Wi-Fi only check box's new Boolean to saveWifiFlags, and its result decides whether
 * the change is kept: false leaves the box as it was.
 */
package jp.co.valvolix.weathernow.preference.autorefresh;

import android.preference.Preference;

import jp.co.valvolix.preference.PreferenceListener;

/**
 * The Wi-Fi only check box of a refresh screen: saves its flags.
 */
final class WifiListener implements PreferenceListener {
	private final BaseRefreshSettings settings;

	WifiListener(BaseRefreshSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return settings.saveWifiFlags((Boolean) newValue);
	}
}
