/*
 * Turns each broadcast into one scheduled job: a missing or invalid widget id is logged and
 * dropped, and the job's extras hold only weathernow:refreshData.
 */
package jp.co.valvolix.weathernow.content;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import appwidget.job.WidgetJobs;

/**
 * Receives jp.valvolix.weathernow.action.APPWIDGET_UPDATE (the providers' onUpdate and the droid /
 * week-area taps) and schedules an update job for the widget in extra appWidgetId, handing on the
 * extra weathernow:refreshData (true for a tap: the job downloads what is stale).
 */
public final class LoopReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Using INVALID_APPWIDGET_ID as the default makes a missing extra and an explicit invalid
		// id the same case.
		final int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (id == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.w("WeatherNow", "Update request without an appwidget id");
			return;
		}
		final PersistableBundle extras = new PersistableBundle();
		// A missing extra is passed on as false.
		extras.putBoolean("weathernow:refreshData", intent.getBooleanExtra("weathernow:refreshData", false));
		WidgetJobs.scheduleWidgetUpdate(context, id, 0L, extras);
	}
}
