/*
 * Fills the settings hub's header list from the preference_headers XML resource each time the
 * activity asks for its headers.
 */
package jp.co.valvolix.weathernow.preference;

import java.util.List;

import jp.co.valvolix.weathernow.R;

/**
 * The settings hub (noxi.weathernow.action.SETTINGS): the screens of this package as headers.
 */
public final class SettingsActivity extends BasePreferenceActivity {
	@Override
	public void buildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}
}
