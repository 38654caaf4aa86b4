/*
 * Adds one color preference to the style screen and keeps the background color of the shared
 * AppWidgetStyle in step with it.
 */
package jp.co.valvolix.weathernow.appwidget.style;

import android.os.Bundle;

import app.widget.config.AppWidgetConfigFragment;
import app.widget.config.ColorPreference;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

public final class BackgroundSettings extends AppWidgetConfigFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceGroup category = this.getPreferenceScreen();
		final AppWidgetStyle appWidgetStyle = getStyle();
		
		// Starts from the style's current color, which may be null.
		Preference colorPref = new ColorPreference(this, "NorifyBackground", appWidgetStyle.color);
		
		category.addPreference(colorPref);
		colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A null value clears the color, so the style holds no background color; any other
				// value must be an Integer and is stored as given.
				if (newValue == null) {
					if (appWidgetStyle.color != null)
						appWidgetStyle.color = null;
				} else {
					appWidgetStyle.color = (Integer) newValue;
				}
				return true;
			}
		});
	}
}
