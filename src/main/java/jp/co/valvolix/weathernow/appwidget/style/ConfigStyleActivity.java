/*
 * Hosts the style settings screens, built from a header resource, and carries one AppWidgetStyle
 * in and out through the intent extra "appWidgetStyle". The style lives in a static field that the
 * screens read through getStyle, and finish hands it back to the caller.
 */
package jp.co.valvolix.weathernow.appwidget.style;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import jp.co.valvolix.preference.FragmentPreferenceActivity;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.preference.BasePreferenceActivity;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

public final class ConfigStyleActivity extends BasePreferenceActivity {

	/**
	 * Static, so it outlives this activity; it is replaced only when a launch intent carries a
	 * style, otherwise the previous value is kept.
	 */
	public static AppWidgetStyle currentStyle;
	
	@Override
	public void buildHeaders(List<FragmentPreferenceActivity.Header> target) {
		loadHeadersFromResource(R.xml.appwidget_style_headers, target);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that code running inside that call already sees the new
		// style.
		AppWidgetStyle style = getIntent().getParcelableExtra(
				"appWidgetStyle");
		
		if (style != null)
			ConfigStyleActivity.currentStyle = style;
		
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		// Every finish, including leaving with back, returns RESULT_OK with the style as edited.
		intent.putExtra("appWidgetStyle", ConfigStyleActivity.currentStyle);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
	
	public AppWidgetStyle getStyle() {
		return ConfigStyleActivity.currentStyle;
	}
	
	
	
}
