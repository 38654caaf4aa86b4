/*
 * On click, starts a new instance of the hosting activity's own class, passing the clicked
 * preference's fragment name as the fragment to show, and consumes the click.
 */
package jp.co.valvolix.weathernow.preference;

import android.content.Intent;
import android.preference.Preference;

import jp.co.valvolix.preference.FragmentPreferenceActivity;
import jp.co.valvolix.preference.PreferenceListener;

/**
 * The auto refresh targets (observations, forecasts, ...): each opens its own screen, the
 * fragment its preference names.
 */
final class TargetListener implements PreferenceListener {
	private final RefreshSettings settings;

	TargetListener(RefreshSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Using getActivity().getClass() keeps the new screen in the same activity type that hosts
		// RefreshSettings.
		settings.startActivity(new Intent(settings.getActivity(), settings.getActivity().getClass())
				.putExtra(FragmentPreferenceActivity.EXTRA_SHOW_FRAGMENT, preference.getFragment()));
		return true;
	}
}
