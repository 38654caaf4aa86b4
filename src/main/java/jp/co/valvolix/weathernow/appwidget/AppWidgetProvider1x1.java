/*
 * Handles the widget lifecycle callbacks for every widget size, since each other size provider
 * extends this class unchanged. Deleting a widget removes its database row and files and cancels
 * its periodic job. An update request turns into one broadcast per widget id to LoopReceiver,
 * which does the actual work.
 */
package jp.co.valvolix.weathernow.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.widget.AppWidgetStorage;
import appwidget.job.PeriodicJobs;

import jp.co.valvolix.weathernow.content.DatabaseProvider;
import jp.co.valvolix.weathernow.content.LoopReceiver;

/**
 * {@link android.appwidget.AppWidgetProvider} を拡張した
 * 1x1のウィジェット実装
 * 
 */
public class AppWidgetProvider1x1 extends AppWidgetProvider
		{

	/**
	 * Removes the stored row, the stored files and the periodic update job of each deleted widget,
	 * so nothing stays behind for that id.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final ContentResolver cr = context.getContentResolver();
		for (int id : appWidgetIds) {
			Log.i("WeatherNow", "Delete appwidget: id=" + id);
			// The id is bound through the "?" placeholder as a string argument instead of being
			// pasted into the clause.
			final String where = "AppWidgetId=?";
			final String[] args = new String[] {String.valueOf(id)};
			cr.delete(DatabaseProvider.AppWidgets.APPWIDGET_URI, where, args);
			AppWidgetStorage.deleteFiles(context, id);
			PeriodicJobs.cancelWidgetJob(context, id);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int id : appWidgetIds) {
			Log.i("WeatherNow", "Update appwidget: id=" + id);
    		final Intent update = new Intent("jp.valvolix.weathernow.action.APPWIDGET_UPDATE");
    		// Setting the class name makes the broadcast explicit, so only this package's
    		// LoopReceiver gets it.
    		update.setClassName(context.getPackageName(),
    				LoopReceiver.class.getName());
    		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    		// Asks LoopReceiver to update each widget with refreshData set to false.
    		update.putExtra("weathernow:refreshData", false);
    		context.sendBroadcast(update);
		}
	}

}
