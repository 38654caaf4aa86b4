/*
 * Builds the general style screen in three categories: visibility toggles, text formats and font
 * details. Each preference is bound to one field of the shared AppWidgetStyle. Every listener
 * writes the new value into that field at once and returns true so the change is accepted, and
 * nothing is kept in this fragment. List choices use the string "null" as a default entry that
 * stores a real null, and an empty custom format is stored as null too.
 */
package jp.co.valvolix.weathernow.appwidget.style;

import android.os.Bundle;
import android.text.TextUtils;

import app.widget.config.AppWidgetConfigFragment;

import jp.co.valvolix.preference.CheckBoxPreference;
import jp.co.valvolix.preference.EditTextPreference;
import jp.co.valvolix.preference.ListPreference;
import android.preference.Preference;
import jp.co.valvolix.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

public final class WidgetStyleSettings extends AppWidgetConfigFragment {
	
	/**
	 * Sentinel shown as the first choice in each list; choosing it stores null in the style field
	 * rather than this string.
	 */
	private static final String DEFAULT_VALUE = "null";
	/**
	 * Each array serves as both the labels and the values of its list, so the stored string is
	 * exactly what the user sees.
	 */
	public static final String[] dayFormats = {
		DEFAULT_VALUE, "long", "short", "ja", "ja_short", "none"
	};
	public static final String[] weekFormats = {
		DEFAULT_VALUE, "ja", "ja_long", "en", "none"
	};
	public static final String[] hourFormats = {
		DEFAULT_VALUE, "ja", "en"
	};
	public static final String[] languages = {
		DEFAULT_VALUE, "ja", "en"
	};
	/**
	 * Shared by the fontSize, dateSize and locationSize lists, which store into separate fields.
	 */
	public static final String[] fontSizes = {
		DEFAULT_VALUE, "small", "medium", "large", "huge"
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceGroup category = this.getPreferenceScreen();
		
		final AppWidgetStyle appWidgetStyle = getStyle();
		
		PreferenceCategory pc;
		pc = new PreferenceCategory(getActivity());
		pc.setTitle("Visibility");
		category.addPreference(pc);
		
		CheckBoxPreference cb;
		
		cb = new CheckBoxPreference(getActivity());
		pc.addPreference(cb);
		cb.setTitle("date");
		// Each checkbox starts from the style's getter and writes the matching public field; the
		// new value arrives as a Boolean and is unboxed on assignment.
		cb.setChecked(appWidgetStyle.isShowDate());
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetStyle.showDate = (Boolean) newValue;
				return true;
			}
		});
		
		cb = new CheckBoxPreference(getActivity());
		pc.addPreference(cb);
		cb.setTitle("locationName");
		cb.setChecked(appWidgetStyle.isShowLocationName());
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetStyle.showLocationName = (Boolean) newValue;
				return true;
			}
		});
		
		cb = new CheckBoxPreference(getActivity());
		pc.addPreference(cb);
		cb.setTitle("rain");
		cb.setChecked(appWidgetStyle.isShowRain());
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetStyle.showRain = (Boolean) newValue;
				return true;
			}
		});

		cb = new CheckBoxPreference(getActivity());
		pc.addPreference(cb);
		cb.setTitle("unit");
		cb.setChecked(appWidgetStyle.isShowUnit());
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appWidgetStyle.showUnit = (Boolean) newValue;
				return true;
			}
		});
		
		// ====================================================================
		pc = new PreferenceCategory(getActivity());
		category.addPreference(pc);
		pc.setTitle("Format");
		
		ListPreference lp;
		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("day");
		lp.setEntries(dayFormats);
		lp.setEntryValues(dayFormats);
		// The list starts at the style's current format, which may be null when no format is set.
		lp.setValue(appWidgetStyle.dayFormat);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Example: choosing "null" stores dayFormat = null, while choosing "short" stores
				// "short"; week, hour, language and the size lists follow the same rule.
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.dayFormat = null;
				} else {
					appWidgetStyle.dayFormat = (String) newValue;
				}
				return true;
			}
		});
		
		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("week");
		lp.setEntries(weekFormats);
		lp.setEntryValues(weekFormats);
		lp.setValue(appWidgetStyle.weekFormat);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.weekFormat = null;
				} else {
					appWidgetStyle.weekFormat = (String) newValue;
				}
				return true;
			}
		});
		
		
		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("hour");
		lp.setEntries(hourFormats);
		lp.setEntryValues(hourFormats);
		lp.setValue(appWidgetStyle.hourFormat);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.hourFormat = null;
				} else {
					appWidgetStyle.hourFormat = (String) newValue;
				}
				return true;
			}
		});
		
		final EditTextPreference etp = new EditTextPreference(getActivity());
		pc.addPreference(etp);
		etp.setTitle("customFormat");
		etp.setPositiveButtonText(android.R.string.ok);
		etp.setNegativeButtonText(android.R.string.cancel);
		// setText is skipped when no custom format is set, leaving the field's initial text.
		if (appWidgetStyle.customFormat != null)
			etp.setText(appWidgetStyle.customFormat);
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				// TextUtils.isEmpty is true for both null and "", so clearing the text removes the
				// custom format instead of storing an empty string.
				if (TextUtils.isEmpty(value)) {
					appWidgetStyle.customFormat = null;
				} else {
					appWidgetStyle.customFormat = value;
				}
				return true;
			}
		});
		
		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("language");
		lp.setEntries(languages);
		lp.setEntryValues(languages);
		// The language choice is kept in the style's locale field.
		lp.setValue(appWidgetStyle.locale);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.locale = null;
				} else {
					appWidgetStyle.locale = (String) newValue;
				}
				return true;
			}
		});

		// ====================================================================
		pc = new PreferenceCategory(getActivity());
		category.addPreference(pc);
		pc.setTitle("FontDetails");

		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("fontSize");
		lp.setEntries(fontSizes);
		lp.setEntryValues(fontSizes);
		// fontSize maps to the style's size field.
		lp.setValue(appWidgetStyle.size);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.size = null;
				} else {
					appWidgetStyle.size = (String) newValue;
				}
				return true;
			}
		});
		
		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("dateSize");
		lp.setEntries(fontSizes);
		lp.setEntryValues(fontSizes);
		lp.setValue(appWidgetStyle.dateSize);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.dateSize = null;
				} else {
					appWidgetStyle.dateSize = (String) newValue;
				}
				return true;
			}
		});

		lp = new ListPreference(getActivity());
		pc.addPreference(lp);
		lp.setTitle("locationSize");
		lp.setEntries(fontSizes);
		lp.setEntryValues(fontSizes);
		lp.setValue(appWidgetStyle.locationSize);
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (DEFAULT_VALUE.equals(newValue)) {					
					appWidgetStyle.locationSize = null;
				} else {
					appWidgetStyle.locationSize = (String) newValue;
				}
				return true;
			}
		});

		cb = new CheckBoxPreference(getActivity());
		pc.addPreference(cb);
		cb.setTitle("fontWeight");
		// The checkbox shows isBold but writes the text field fontWeight: checked stores "bold"
		// and unchecked stores "normal", so this listener never sets it to null.
		cb.setChecked(appWidgetStyle.isBold());
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Boolean) newValue) {					
					appWidgetStyle.fontWeight = "bold";
				} else {
					appWidgetStyle.fontWeight = "normal";
				}
				return true;
			}
		});
	}

}
