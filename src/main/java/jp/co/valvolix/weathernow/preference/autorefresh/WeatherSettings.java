package jp.co.valvolix.weathernow.preference.autorefresh;

import android.content.SharedPreferences;
import app.calsatro.factory.CalsatroFactoryKt;
import android.database.Cursor;
import android.database.MatrixCursor;
import jp.co.valvolix.preference.Preference;
import jp.valvolix.weathernow.location.model.LocationData;
import jp.valvolix.weathernow.location.model.SelectedLocationData;

/**
 * Auto-refresh options for weather forecasts. Rows are the saved locations, keyed
 * by their id.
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
		// The row's value 7 is on, 0 off.
		CalsatroFactoryKt.createLocationService(getActivity()).updateRefreshFlags(item.getOrder(), null, checked ? 7 : 0);
		return true;
	}
	
	/**
	 * The saved locations, titled with their area name; a value of 7 is on.
	 */
	@Override
	protected Cursor listCursor(){
		final MatrixCursor c = new MatrixCursor(new String[]{"_id", "_title", "_refresh"});
		for(LocationData l : CalsatroFactoryKt.createLocationService(getActivity()).getSelectedLocations())
			c.addRow(new Object[]{l.getId(), l.getLocationName(), ((SelectedLocationData) l).getReloadForecastDuration() == 7 ? 1 : 0});
		return c;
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
	
	@Override protected String wifiKey(){ return null; }
	@Override protected String listQuery(){ return QUERY_LIST; }
	@Override protected String intervalKey(){ return "autorefresh.weather.interval"; }

	/**
	 * The title reads "prefectureName - locationName". Only selected locations that join through
	 * calsatro, forecast and prefecture are listed.
	 */
	private static final String QUERY_LIST = "SELECT locationId AS _id, prefectureName||\" - \"||locationName AS _title, refreshWeather=7 AS _refresh FROM selected NATURAL INNER JOIN (calsatro NATURAL INNER JOIN (forecast NATURAL INNER JOIN prefecture)) ORDER BY _id ASC";
}
