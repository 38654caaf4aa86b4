/*
 * Builds one color preference for each font color setting of the shared style and writes every
 * change straight back to that setting.
 */
package jp.co.valvolix.weathernow.appwidget.style;

import android.os.Bundle;

import app.style.FontStyleSetting;
import app.widget.config.AppWidgetConfigFragment;
import app.widget.config.ColorPreference;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

public final class TextSettings extends AppWidgetConfigFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceGroup category = this.getPreferenceScreen();
		
		AppWidgetStyle appWidgetStyle = getStyle();
		
		// setting is final, so each listener keeps its own entry from the loop.
		for (final FontStyleSetting setting : appWidgetStyle.colorSettings) {
			Preference colorPref = new ColorPreference(
					this,
					setting.getKey().toString(),
					(setting.isEnabled()) ? setting.getValue() : null);
			category.addPreference(colorPref);
			
			colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Clearing the color disables the setting instead of storing null; a chosen
					// color must be an Integer and is stored as the setting's value.
					if (newValue == null) {
						setting.disable();
					} else {
						setting.setValue((Integer) newValue);
					}
					return true;
				}
			});
		}
	}

}
