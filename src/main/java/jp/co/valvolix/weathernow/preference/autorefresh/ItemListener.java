/*
 * Casts the changed preference to the app's own Preference type and hands it, with the new
 * Boolean, to updateItemFlag.
 */
package jp.co.valvolix.weathernow.preference.autorefresh;

import android.preference.Preference;

import jp.co.valvolix.preference.PreferenceListener;

/**
 * One location's check box on a refresh screen: saves whether it is refreshed.
 */
final class ItemListener implements PreferenceListener {
	private final BaseRefreshSettings settings;

	ItemListener(BaseRefreshSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The result of updateItemFlag decides whether the check box keeps the new state, because
		// false from onPreferenceChange rejects the change.
		return settings.updateItemFlag((jp.co.valvolix.preference.Preference) preference, (Boolean) newValue);
	}
}
