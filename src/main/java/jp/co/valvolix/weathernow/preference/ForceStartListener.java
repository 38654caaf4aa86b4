/*
 * On click, sends the app's update broadcast at once with both extras set true, and consumes the
 * click.
 */
package jp.co.valvolix.weathernow.preference;

import android.content.Intent;
import android.preference.Preference;

import jp.co.valvolix.preference.PreferenceListener;

/**
 * Refreshes now what auto refresh would: the app's own exported refresh broadcast for the
 * observations and the forecasts.
 */
final class ForceStartListener implements PreferenceListener {
	private final RefreshSettings settings;

	ForceStartListener(RefreshSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// setPackage limits delivery to receivers in this app's own package, so other apps
		// listening for the same action never get it.
		settings.getActivity().sendBroadcast(new Intent("noxi.weathernow.action.UPDATE")
				.setPackage(settings.getActivity().getPackageName())
				.putExtra("calsatro", true).putExtra("weather", true));
		return true;
	}
}
