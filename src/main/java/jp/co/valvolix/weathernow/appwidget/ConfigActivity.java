/*
 * Preference screen that opens the AppWidgetConfigs fragment directly, passing the launch intent's
 * own extras as the fragment's arguments.
 */
package jp.co.valvolix.weathernow.appwidget;

import android.content.Intent;
import android.os.Bundle;

import jp.co.valvolix.weathernow.appwidget.preference.AppWidgetConfigs;
import jp.co.valvolix.weathernow.preference.BasePreferenceActivity;

@SuppressWarnings("deprecation")
public class ConfigActivity extends BasePreferenceActivity {

	public void putConfigFragment() {
		final Intent intent = getIntent();
		intent.putExtra(EXTRA_SHOW_FRAGMENT, AppWidgetConfigs.class.getName());
		intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, intent.getExtras());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment extras are put on the launch intent before super.onCreate, so they are
		// already there when the base class starts up.
		putConfigFragment();
		super.onCreate(savedInstanceState);
		// Canceled is the default result, so leaving the screen without saving reports no success
		// to the caller.
		setResult(RESULT_CANCELED);
	}
	@Override
	public boolean showsFragmentDirectly() {
		return true;
	}
}
