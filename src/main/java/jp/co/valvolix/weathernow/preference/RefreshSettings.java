/*
 * Loads the auto-refresh settings screen from XML and wires listeners to its entries. One shared
 * FlagListener serves the three trigger flags and one shared TargetListener serves the four target
 * entries, while force start and force stop each get their own listener. The details category is
 * looked up before flagListener.refresh() runs, which brings the screen in line with the stored
 * flags.
 */
package jp.co.valvolix.weathernow.preference;

import android.os.Bundle;

import jp.co.valvolix.preference.BasePreferenceFragment;
import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.preference.PreferenceListener;
import jp.co.valvolix.weathernow.R;

public final class RefreshSettings extends BasePreferenceFragment {
	
	/**
	 * Package-private, unlike targetKeys, so other classes in this package can read the three
	 * trigger keys.
	 */
	static final String[] flagKeys = new String[]{"autorefresh.flag.applaunched","autorefresh.flag.bootcompleted","autorefresh.flag.autorefresh"};
	private static final String[] targetKeys = new String[]{"autorefresh.calsatro","autorefresh.weather","autorefresh.nowcast","autorefresh.rainfall"};
	
	private final PreferenceListener targetListener = new TargetListener(this);
	private final FlagListener flagListener = new FlagListener(this); 
	
	android.preference.Preference categoryDetails;
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState){
		super.onCreatePreferences(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference_autorefresh);
		
		// Each key must name a library Preference in the XML; a missing key gives null and
		// setListener then throws.
		for(String key: flagKeys){
			((Preference) findPreference(key)).setListener(flagListener);
		}
		for(String key: targetKeys){
			((Preference) findPreference(key)).setListener(targetListener);
		}
		
		((Preference) findPreference("autorefresh.force_start")).setListener(new ForceStartListener(this));
		((Preference) findPreference("autorefresh.force_stop")).setListener(new ForceStopListener(this));
		
		categoryDetails = findPreference("category.autorefresh.details"); 
		
		// This must run last, after every listener is attached and categoryDetails is set.
		flagListener.refresh();
	}
	
}
