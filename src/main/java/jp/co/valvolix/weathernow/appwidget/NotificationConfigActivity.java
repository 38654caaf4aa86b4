/*
 * Runs the same flow as ConfigActivity, but the launch intent is given the NotificationConfigs
 * fragment instead of AppWidgetConfigs, along with its own extras as arguments.
 */
package jp.co.valvolix.weathernow.appwidget;

import android.content.Intent;

import jp.co.valvolix.weathernow.appwidget.preference.NotificationConfigs;

/**
 * 通知ウィジェットコンフィグレーション
 * 
 */
public final class NotificationConfigActivity extends ConfigActivity {

	@Override
	public void putConfigFragment() {
		final Intent intent = getIntent();
		intent.putExtra(EXTRA_SHOW_FRAGMENT, NotificationConfigs.class.getName());
		intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, intent.getExtras());
	}

}
