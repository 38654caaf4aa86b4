package jp.co.valvolix.weathernow.preference.autorefresh;

import android.content.SharedPreferences;
import app.calsatro.factory.CalsatroFactoryKt;
import android.database.Cursor;
import android.database.MatrixCursor;
import jp.co.valvolix.preference.Preference;
import jp.valvolix.weathernow.location.model.LocationData;
import jp.valvolix.weathernow.location.model.SelectedLocationData;

/**
 * Auto-refresh options for Calsatro points. Rows are the saved locations, keyed
 * by their id.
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
		// The row's value 7 is on, 0 off.
		CalsatroFactoryKt.createLocationService(getActivity()).updateRefreshFlags(item.getOrder(), checked ? 7 : 0, null);
		return true;
	}
	
	/**
	 * The saved locations, titled with their station name; a value of 7 is on.
	 */
	@Override
	protected Cursor listCursor(){
		final MatrixCursor c = new MatrixCursor(new String[]{"_id", "_title", "_refresh"});
		for(LocationData l : CalsatroFactoryKt.createLocationService(getActivity()).getSelectedLocations())
			c.addRow(new Object[]{l.getId(), l.getCalsatroName(), ((SelectedLocationData) l).getReloadCalsatroDuration() == 7 ? 1 : 0});
		return c;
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
	@Override protected String wifiKey(){ return null; }
	@Override protected String listQuery(){ return QUERY_LIST; }
	@Override protected String intervalKey(){ return "autorefresh.calsatro.interval"; }
	
	/**
	 * The aliases _id, _title and _refresh are the column names
	 * BaseRefreshSettings.onPreferencesShown() requires.
	 */
	private static final String QUERY_LIST = "SELECT locationId AS _id, calsatroName AS _title, refreshCalsatro=7 AS _refresh FROM selected NATURAL INNER JOIN calsatro ORDER BY _id ASC";
}
