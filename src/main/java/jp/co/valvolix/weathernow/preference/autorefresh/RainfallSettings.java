/*
 * Rainfall variant of the base screen: rows are radar stations, and a checked row sets
 * refreshRainfall to 7 for its radarId, while an unchecked row sets it to 0. The WiFi choice is
 * spread over three trigger flags under the rainfall prefix. A legacy single flag, if present,
 * seeds all three and is then removed.
 */
package jp.co.valvolix.weathernow.preference.autorefresh;

import android.content.ContentValues;

import android.content.SharedPreferences;
import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.content.WeatherUris;

public final class RainfallSettings extends BaseRefreshSettings {

	@Override
	protected Boolean loadWifiState() {
		Boolean ret;
		final SharedPreferences prefs = getPrefs();
		
		// Migrates the old single WiFi flag to the per-trigger flags
		if(prefs.contains("autorefresh.rainfall.wifi")){
			ret = prefs.getBoolean("autorefresh.rainfall.wifi",false);
			saveWifiFlags(ret);
			prefs.edit().remove("autorefresh.rainfall.wifi").commit();
		}else{
			// OR of the three flags: for example, bootcompleted true with the others false still
			// gives a checked box.
			ret = 
				prefs.getBoolean("autorefresh.rainfall.wifi.bootcompleted",false) |
				prefs.getBoolean("autorefresh.rainfall.wifi.applaunched",false);
			ret = ret | prefs.getBoolean("autorefresh.rainfall.wifi.autorefresh",false);
		}
		
		return ret;
	}

	@Override
	protected boolean updateItemFlag(Preference item, boolean checked) {
		final ContentValues values = new ContentValues();
		// 7 is the value the query compares against, giving 1 for checked; 0 gives 0.
		values.put("refreshRainfall", checked ? 7 : 0);
		// The where clause uses the row's order, which holds the radarId taken from the _id alias.
		getActivity().getContentResolver().update(WeatherUris.radarUri,
				values, "radarId=" + item.getOrder(), null);
		return true;
	}

	@Override
	protected boolean saveWifiFlags(boolean value)
	{
		getPrefs().edit()
			.putBoolean("autorefresh.rainfall.wifi.bootcompleted",value)
			.putBoolean("autorefresh.rainfall.wifi.applaunched",value)
			.putBoolean("autorefresh.rainfall.wifi.autorefresh",value)
		.commit();
		return true;
	}

	/**
	 * A null key means the checkbox is not saved automatically; the state comes only from
	 * loadWifiState().
	 */
	@Override protected String wifiKey(){ return null; }
	@Override protected String listQuery(){ return QUERY_LIST; }
	@Override protected String intervalKey(){ return "autorefresh.rainfall.interval"; }
	
	private static final String QUERY_LIST = "SELECT radarId AS _id, radarName AS _title, refreshRainfall=7 AS _refresh FROM radar ORDER BY _id ASC";
}
