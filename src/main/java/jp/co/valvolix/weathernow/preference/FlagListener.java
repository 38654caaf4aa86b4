/*
 * Enables the details category while any flag in RefreshSettings.flagKeys is checked, both on each
 * change and whenever refresh() is called.
 */
package jp.co.valvolix.weathernow.preference;

import android.preference.Preference;

import jp.co.valvolix.preference.PreferenceListener;
import jp.co.valvolix.preference.TwoStatePreference;

/**
 * The three auto refresh flags (on app launch, after boot, periodically): the details are open
 * while any of them is on.
 */
final class FlagListener implements PreferenceListener {
	private final RefreshSettings settings;

	FlagListener(RefreshSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		refresh(preference.getKey(), (Boolean) newValue);
		return true;
	}

	void refresh() {
		refresh(null, false);
	}

	private void refresh(String changedKey, boolean changedValue) {
		boolean any = false;
		for (String key : RefreshSettings.flagKeys) {
			// The changed key takes newValue because the check box still reports its old state
			// during onPreferenceChange; with a null key every flag is read from its own check
			// box.
			any |= key.equals(changedKey) ? changedValue
					: ((TwoStatePreference) settings.findPreference(key)).isChecked();
		}
		settings.categoryDetails.setEnabled(any);
	}
}
