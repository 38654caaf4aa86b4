/*
 * Applies the light theme unless DeviceUtils.isDarkTheme reports dark, then runs the normal
 * preference activity setup.
 */
package jp.co.valvolix.weathernow.preference;

import android.os.Bundle;

import app.util.DeviceUtils;

import jp.co.valvolix.preference.FragmentPreferenceActivity;
import jp.co.valvolix.weathernow.R;

public abstract class BasePreferenceActivity extends FragmentPreferenceActivity {
	/*
	 * (non-Javadoc)
	 * @see jp.co.valvolix.preference.FragmentPreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!DeviceUtils.isDarkTheme(this)) {
			// This has to come before super.onCreate so the views created there use the light
			// theme.
			setTheme(R.style.AppTheme_Light);
		}
		super.onCreate(savedInstanceState);
	}
}
