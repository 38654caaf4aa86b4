/*
 * Nowcast variant of the base screen, where each row is a radar station. Checking a row writes
 * refreshNowcast as 7 or 0 for that radarId through the content provider. The WiFi option lives in
 * three per-trigger flags. A legacy single flag is copied into all three on first load and then
 * deleted.
 */
package jp.co.valvolix.weathernow.preference.autorefresh;

import android.content.ContentValues;

import android.content.SharedPreferences;
import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.content.WeatherUris;

public final class NowcastSettings extends BaseRefreshSettings {

	@Override
	protected Boolean loadWifiState() {
		Boolean ret;
		final SharedPreferences prefs = getPrefs();
		
		// Migrates the old single WiFi flag to the per-trigger flags
		if(prefs.contains("autorefresh.nowcast.wifi")){
			ret = prefs.getBoolean("autorefresh.nowcast.wifi",false);
			saveWifiFlags(ret);
			prefs.edit().remove("autorefresh.nowcast.wifi").commit();
		}else{
			// The checkbox shows checked if any one trigger flag is true. For example, only
			// applaunched being true gives true.
			ret = 
				prefs.getBoolean("autorefresh.nowcast.wifi.bootcompleted",false) |
				prefs.getBoolean("autorefresh.nowcast.wifi.applaunched",false);
			ret = ret | prefs.getBoolean("autorefresh.nowcast.wifi.autorefresh",false);
		}
		
		return ret;
	}

	@Override
	protected boolean updateItemFlag(Preference item, boolean checked) {
		final ContentValues values = new ContentValues();
		// Any value but 7 reads back as 0 in the query's refreshNowcast=7 test, so the row would
		// appear unchecked.
		values.put("refreshNowcast", checked ? 7 : 0);
		// getOrder() is the radarId, because the base copies _id into the order.
		getActivity().getContentResolver().update(WeatherUris.radarUri,
				values, "radarId=" + item.getOrder(), null);
		return true;
	}
	
	@Override
	protected boolean saveWifiFlags(boolean value)
	{
		getPrefs().edit()
			.putBoolean("autorefresh.nowcast.wifi.bootcompleted",value)
			.putBoolean("autorefresh.nowcast.wifi.applaunched",value)
			.putBoolean("autorefresh.nowcast.wifi.autorefresh",value)
		.commit();
		return true;
	}

	/**
	 * With no key, loadWifiState() must supply the state, and it always returns a Boolean.
	 */
	@Override protected String wifiKey(){ return null; }
	@Override protected String listQuery(){ return QUERY_LIST; }
	@Override protected String intervalKey(){ return "autorefresh.nowcast.interval"; }
	
	private static final String QUERY_LIST = "SELECT radarId AS _id, radarName AS _title, refreshNowcast=7 AS _refresh FROM radar ORDER BY _id ASC";
}
