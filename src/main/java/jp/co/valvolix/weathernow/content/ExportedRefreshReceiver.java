/*
 * Turns broadcast actions into start requests for RefreshService, each naming ContentRefresher as
 * the task and setting force_update. The generic update action copies four boolean flags from the
 * incoming intent, each defaulting to false. Each specific action, accepted under either of two
 * names, sets only its own flag. Intents with no action or an unrecognised one are logged and
 * dropped, and the service is not started.
 */
package jp.co.valvolix.weathernow.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.valvolix.weathernow.app.ContentRefresher;

final public class ExportedRefreshReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			Log.w("WeatherNow", "Received an intent, but has no action");
			return;
		}
		// Example: an UPDATE intent carrying only weather=true yields calsatro=false,
		// weather=true, nowcast=false and rainfall=false.
		if (action.equals("noxi.weathernow.action.UPDATE")) {
			Intent i = new Intent(context, RefreshService.class);
			// RefreshService instantiates this class by name to run the refresh.
			i.putExtra("contentName", ContentRefresher.class.getName());
			i.putExtra("force_update", true);
			i.putExtra("calsatro", intent.getBooleanExtra("calsatro", false));
			i.putExtra("weather", intent.getBooleanExtra("weather", false));
			i.putExtra("nowcast", intent.getBooleanExtra("nowcast", false));
			i.putExtra("rainfall", intent.getBooleanExtra("rainfall", false));
			context.startService(i);
		} else {
			Intent i = new Intent(context, RefreshService.class);
			i.putExtra("contentName", ContentRefresher.class.getName());
			i.putExtra("force_update", true);
			if (action.equals("noxi.weathernow.action.UPDATE_CALSATRO")
					|| action.equals("jp.co.valvolix.weathernow.ACTION_UPDATE_CALSATRO")) {
				i.putExtra("calsatro", true);
			} else if (action.equals("noxi.weathernow.action.UPDATE_WEATHER")
					|| action.equals("jp.co.valvolix.weathernow.ACTION_UPDATE_WEATHER")) {
				i.putExtra("weather", true);
			} else if (action.equals("noxi.weathernow.action.UPDATE_NOWCAST")
					|| action.equals("jp.co.valvolix.weathernow.ACTION_UPDATE_NOWCAST")) {
				i.putExtra("nowcast", true);
			} else if (action.equals("noxi.weathernow.action.UPDATE_RAINFALL")
					|| action.equals("jp.co.valvolix.weathernow.ACTION_UPDATE_RAINFALL")) {
				i.putExtra("rainfall", true);
			} else {
				Log.w("WeatherNow", "Received an intent, but has invalid action");
				return;
			}
			context.startService(i);
		}
	}
}
