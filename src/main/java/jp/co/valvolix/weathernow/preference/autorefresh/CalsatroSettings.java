package jp.co.valvolix.weathernow.preference.autorefresh;

import android.content.ContentValues;

import android.content.SharedPreferences;
import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.content.WeatherUris;

/**
 * Auto-refresh options for Calsatro points. Rows come from the selected table and are keyed by
 * locationId.
 */
public final class CalsatroSettings extends BaseRefreshSettings {

	@Override
	protected Boolean loadWifiState() {
		Boolean ret;
		final SharedPreferences prefs = getPrefs();
		
		// Migrates the old single WiFi flag to the per-trigger flags
		if(prefs.contains("autorefresh.calsatro.wifi")){
			ret = prefs.getBoolean("autorefresh.calsatro.wifi",false);
			saveWifiFlags(ret);
			prefs.edit().remove("autorefresh.calsatro.wifi").commit();
		}else{
			// The checkbox is on if any of the three per-trigger flags is set. It is off when all
			// three are absent.
			ret = 
				prefs.getBoolean("autorefresh.calsatro.wifi.bootcompleted",false) |
				prefs.getBoolean("autorefresh.calsatro.wifi.applaunched",false);
			ret = ret | prefs.getBoolean("autorefresh.calsatro.wifi.autorefresh",false);
		}
		
		return ret;
	}

	@Override
	protected boolean updateItemFlag(Preference item, boolean checked){
		final ContentValues values = new ContentValues();
		// QUERY_LIST treats refreshCalsatro=7 as on, so the value written for a checked item must
		// stay 7.
		values.put("refreshCalsatro", checked ? 7 : 0);
		getActivity().getContentResolver().update(WeatherUris.selectedUri,
				values, "locationId=" + item.getOrder(), null);
		return true;
	}
	
	@Override
	protected boolean saveWifiFlags(boolean value)
	{
		getPrefs().edit()
			.putBoolean("autorefresh.calsatro.wifi.bootcompleted",value)
			.putBoolean("autorefresh.calsatro.wifi.applaunched",value)
			.putBoolean("autorefresh.calsatro.wifi.autorefresh",value)
		.commit();
		return true;
	}
	
	/**
	 * With no key, the checkbox state comes only from loadWifiState().
	 */
	@Override protected String wifiSummary(){ return null; }
	@Override protected String listQuery(){ return QUERY_LIST; }
	@Override protected String intervalKey(){ return "autorefresh.calsatro.interval"; }
	
	/**
	 * The aliases _id, _title and _refresh are the column names BaseRefreshSettings.v() requires.
	 */
	private static final String QUERY_LIST = "SELECT locationId AS _id, calsatroName AS _title, refreshCalsatro=7 AS _refresh FROM selected NATURAL INNER JOIN calsatro ORDER BY _id ASC";
}
