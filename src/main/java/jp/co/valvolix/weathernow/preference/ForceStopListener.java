/*
 * On click, asks the system to stop RefreshService through an explicit intent and consumes the
 * click.
 */
package jp.co.valvolix.weathernow.preference;

import android.content.Intent;
import android.preference.Preference;

import jp.co.valvolix.preference.PreferenceListener;
import jp.co.valvolix.weathernow.content.RefreshService;

/**
 * Stops a refresh that is running (the refresh service).
 */
final class ForceStopListener implements PreferenceListener {
	private final RefreshSettings settings;

	ForceStopListener(RefreshSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// When the service is not running, stopService just returns false and the click still
		// returns true.
		settings.getActivity().stopService(new Intent(settings.getActivity(), RefreshService.class));
		return true;
	}
}
