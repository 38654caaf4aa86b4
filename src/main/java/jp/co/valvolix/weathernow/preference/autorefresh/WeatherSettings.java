package jp.co.valvolix.weathernow.preference.autorefresh;

import android.content.ContentValues;

import android.content.SharedPreferences;
import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.content.WeatherUris;

/**
 * Auto-refresh options for weather forecasts. Rows come from the selected table and are keyed by
 * locationId.
 */
public final class WeatherSettings extends BaseRefreshSettings {

	@Override
	protected Boolean loadWifiState() {
		Boolean ret;
		final SharedPreferences prefs = getPrefs();
		
		// Migrates the old single WiFi flag to the per-trigger flags
		if(prefs.contains("autorefresh.weather.wifi")){
			ret = prefs.getBoolean("autorefresh.weather.wifi",false);
			saveWifiFlags(ret);
			prefs.edit().remove("autorefresh.weather.wifi").commit();
		}else{
			// The checkbox is on if any per-trigger flag is set, and off when none exist.
			ret = 
				prefs.getBoolean("autorefresh.weather.wifi.bootcompleted",false) |
				prefs.getBoolean("autorefresh.weather.wifi.applaunched",false);
			ret = ret | prefs.getBoolean("autorefresh.weather.wifi.autorefresh",false);
		}
		
		return ret;
	}

	@Override
	protected boolean updateItemFlag(Preference item, boolean checked){
		final ContentValues values = new ContentValues();
		// Must match refreshWeather=7 in QUERY_LIST, which marks a row as on.
		values.put("refreshWeather", checked ? 7 : 0);
		getActivity().getContentResolver().update(WeatherUris.selectedUri,
				values, "locationId=" + item.getOrder(), null);
		return true;
	}
	
	@Override
	protected boolean saveWifiFlags(boolean value)
	{
		getPrefs().edit()
			.putBoolean("autorefresh.weather.wifi.bootcompleted",value)
			.putBoolean("autorefresh.weather.wifi.applaunched",value)
			.putBoolean("autorefresh.weather.wifi.autorefresh",value)
		.commit();
		return true;
	}
	
	@Override protected String wifiSummary(){ return null; }
	@Override protected String listQuery(){ return QUERY_LIST; }
	@Override protected String intervalKey(){ return "autorefresh.weather.interval"; }

	/**
	 * The title reads "prefectureName - locationName". Only selected locations that join through
	 * calsatro, forecast and prefecture are listed.
	 */
	private static final String QUERY_LIST = "SELECT locationId AS _id, prefectureName||\" - \"||locationName AS _title, refreshWeather=7 AS _refresh FROM selected NATURAL INNER JOIN (calsatro NATURAL INNER JOIN (forecast NATURAL INNER JOIN prefecture)) ORDER BY _id ASC";
}
