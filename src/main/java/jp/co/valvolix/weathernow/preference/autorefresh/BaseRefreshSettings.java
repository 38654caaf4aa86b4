/*
 * Shared base for the per-target auto-refresh screens, which differ only through the hooks they
 * override. onCreatePreferences sets up the prefs and adds a base category and a location category
 * to an empty screen. The base category gets the WiFi checkbox and, when needed, an interval list.
 * onPreferencesShown later fills the location category with one checkbox per listCursor() row.
 * Each row keeps its id in its preference order, so updateItemFlag can tell which row to save.
 */
package jp.co.valvolix.weathernow.preference.autorefresh;

import org.apache.commons.lang3.BooleanUtils;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import android.content.SharedPreferences;
import jp.co.valvolix.preference.BasePreferenceFragment;
import jp.co.valvolix.preference.CheckBoxPreference;
import jp.co.valvolix.preference.IntListPreference;
import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.content.WeatherUris;
import app.settings.AppSettings;

/**
 * Builds a base category with a WiFi-only checkbox and an optional interval list. It also builds a
 * location category with one checkbox per row of listCursor().
 */
public abstract class BaseRefreshSettings extends BasePreferenceFragment {

	/**
	 * Null until onCreatePreferences assigns it, so getPrefs() and loadWifiState() can only be
	 * used from that point on.
	 */
	private SharedPreferences prefs;
	
	private PreferenceCategory baseCategory;
	private PreferenceCategory locationCategory;
	
	protected final SharedPreferences getPrefs(){
		return prefs;
	}
	
	/**
	 * A subclass must override this or return a non-null wifiKey(); otherwise onCreatePreferences() throws.
	 */
	protected Boolean loadWifiState(){
		return null;
	}
	
	/**
	 * Writes one row's refresh flag. The row id is in item.getOrder(), copied from the _id column.
	 */
	protected abstract boolean updateItemFlag(Preference item, boolean checked);
	
	/**
	 * By default nothing is stored and the call returns false.
	 */
	protected boolean saveWifiFlags(boolean value)
	{
		return false;
	}
	
	protected abstract String wifiKey();
	
	protected abstract String listQuery();
	
	protected abstract String intervalKey();
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState){
		super.onCreatePreferences(savedInstanceState);
		
		addPreferencesFromResource(R.xml.empty_preference);
		
		final FragmentActivity parent = getActivity();
		prefs = AppSettings.getInstance(parent);
		
		baseCategory = new PreferenceCategory(parent);
		baseCategory.setKey("base");
		baseCategory.setTitle(R.string.pref_category_autorefresh_base);
		locationCategory = new PreferenceCategory(parent);
		locationCategory.setKey("location");
		locationCategory.setTitle(R.string.pref_category_autorefresh_location);
		
		final PreferenceScreen root = getPreferenceScreen();
		root.addPreference(baseCategory);
		root.addPreference(locationCategory);
		
		final String wifiKey = wifiKey();
		final Boolean wifiState = loadWifiState();
		// The shown subclasses return a null wifiKey(), so their loadWifiState() must give a
		// non-null value. Otherwise the screen cannot be built.
		if(wifiKey == null && wifiState == null) throw new IllegalStateException("WiFi Preference Status Error");
		
		final CheckBoxPreference wifiPreference = new CheckBoxPreference(parent);
		wifiPreference.setTitle(R.string.pref_autorefresh_only_wifi);
		wifiPreference.setSummary(R.string.summary_autorefresh_only_wifi);
		// A non-null key lets the checkbox persist itself. A null key leaves it unkeyed and seeded
		// only by wifiState.
		if(wifiKey != null) wifiPreference.setKey(wifiKey);
		if(wifiState != null) wifiPreference.setChecked(wifiState);
		wifiPreference.setListener(new WifiListener(this));
		baseCategory.addPreference(wifiPreference);
		
		final String intervalKey = intervalKey();
		// The interval list appears only while the global auto-refresh flag is true. The flag is
		// false when it is missing, so a fresh install shows no interval list.
		final boolean refreshFlag = getPrefs().getBoolean("autorefresh.flag.autorefresh",false);
		if(intervalKey != null && refreshFlag) {
			final IntListPreference intervalPref = new IntListPreference(parent);
			intervalPref.setKey(intervalKey);
			// The arrays are chosen by the key text. Keys containing "calsatro" default to 1, all
			// others to 3.
			if(intervalKey.contains("calsatro")){
				intervalPref.setEntries(R.array.refreshinterval_calsatro);
				intervalPref.setEntryValues(R.array.refreshinterval_calsatro_value);
				intervalPref.setDefaultValue(1);
			}else{
				intervalPref.setEntries(R.array.refreshinterval_weather);
				intervalPref.setEntryValues(R.array.refreshinterval_weather_value);
				intervalPref.setDefaultValue(3);
			}
			intervalPref.setTitle(R.string.pref_autorefresh_interval);
			intervalPref.setDialogTitle(R.string.pref_autorefresh_interval);
			intervalPref.setSummaryFromValue(true);
			baseCategory.addPreference(intervalPref);
		}
	}
	
	/**
	 * The location rows (_id, _title, _refresh). listQuery() is passed as the selection argument,
	 * with a null projection.
	 */
	protected Cursor listCursor(){
		return getActivity().getContentResolver().query(WeatherUris.listUri,null,listQuery(),null,null);
	}
	
	@Override
	public void onPreferencesShown(){
		super.onPreferencesShown();
		
		// Any exception is swallowed, including a missing column or a null cursor. The category
		// then keeps whatever rows were added before the failure, possibly none.
		try{
			final Cursor c = listCursor();
			// BooleanUtils.toInteger(true) is 1, so only a _refresh of exactly 1 checks a row. A
			// raw 7 or a 0 leaves it unchecked.
			final int flag = BooleanUtils.toInteger(true);
			// getColumnIndexOrThrow throws IllegalArgumentException if a required alias is absent.
			// This stops the loop before any row is added.
			final int[] iCols = new int[]{
					c.getColumnIndexOrThrow("_id"), c.getColumnIndexOrThrow("_title"), c.getColumnIndexOrThrow("_refresh"),
			};
			while(c.moveToNext()){
				final CheckBoxPreference pref = new CheckBoxPreference(getActivity());
				pref.setSummaryOn(R.string.summary_autorefresh_on);
				pref.setSummaryOff(R.string.summary_autorefresh_off);
				// The order holds the row id and also sorts the checkboxes by id; updateItemFlag
				// reads the id back from it.
				pref.setOrder(c.getInt(iCols[0]));
				pref.setTitle(c.getString(iCols[1]));
				pref.setChecked(c.getInt(iCols[2]) == flag);
				pref.setListener(new ItemListener(this));
				locationCategory.addPreference(pref);
			}
			c.close();
		}catch(IllegalArgumentException e){
		}catch(SQLException e){
		}catch(Exception e){
		}
	}
}
