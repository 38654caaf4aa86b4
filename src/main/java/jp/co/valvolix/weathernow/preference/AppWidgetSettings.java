/*
 * Lists the app's stored home screen widgets as preferences and opens each one's configuration
 * screen when tapped. onCreate loads every stored widget and drops those the widget manager no
 * longer knows. It then adds one preference per remaining widget to widgetCategory. When
 * configuration returns, onActivityResult swaps that widget's preference for one built from
 * freshly loaded data.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;

import jp.co.valvolix.preference.BasePreferenceFragment;
import app.settings.AppWidgetPreference;
import app.widget.AppWidgetStorage;

import java.util.List;

import android.preference.Preference;
import jp.co.valvolix.preference.PreferenceCategory;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

public final class AppWidgetSettings extends BasePreferenceFragment {
	/**
	 * Holds one AppWidgetPreference per widget; onActivityResult casts every child to that type.
	 */
	public PreferenceCategory widgetCategory;

	public final Preference createWidgetPreference(AppWidgetData appWidgetData) {
		Preference p = new AppWidgetPreference(getActivity(), appWidgetData);
		p.setOnPreferenceClickListener(preference -> launchWidgetConfigure(appWidgetData, preference));
		return p;
	}

	private boolean launchWidgetConfigure(final AppWidgetData appWidgetData, Preference preference) {
		// The widget id is sent both alone and inside the data; the result is matched by the id
		// returned under the same key.
		Intent i = new Intent("noxi.weathernow.action.APPWIDGET_CONFIGURE");
		i.putExtra("appWidgetId", appWidgetData.getAppWidgetId());
		i.putExtra("appWidgetData", appWidgetData);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(i, 1);
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				int appWidgetId = data.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
				// A result without a widget id changes nothing.
				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
					return;
				}

				AppWidgetStorage storage = AppWidgetStorage.getInstance(getActivity());
				AppWidgetData appWidgetData = storage.load(appWidgetId);

				int count = widgetCategory.getPreferenceCount();
				for (int i = 0; i < count; i++) {
					AppWidgetPreference p = (AppWidgetPreference) widgetCategory.getPreference(i);
					if (p.getAppWidgetData().getAppWidgetId() == appWidgetId) {
						// The old preference is removed and a new one is added; if storage returns
						// null for the id, the widget just disappears from the list.
						widgetCategory.removePreference(p);
						if (appWidgetData != null) {
							Preference preference = createWidgetPreference(appWidgetData);
							widgetCategory.addPreference(preference);
						}
						// The loop has to stop here, because the removal shrinks the category and
						// count no longer matches it.
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_appwidget);

		widgetCategory = (PreferenceCategory) findPreference("category.appwidget.setup");

		AppWidgetStorage storage = AppWidgetStorage.getInstance(getActivity());
		List<AppWidgetData> appWidgetList = storage.loadAll();

		// With no stored widgets, the whole category is taken off the screen.
		if (appWidgetList.size() == 0) {
			getPreferenceScreen().removePreference(widgetCategory);
		} else {
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
			for (AppWidgetData appWidgetData : appWidgetList) {
				AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetData.getAppWidgetId());
				// プロバイダーなしの場合は削除する
				if (info == null) {
					// A widget the manager no longer knows is deleted from storage rather than
					// listed.
					storage.deleteWidget(appWidgetData.getAppWidgetId());
					continue;
				}
				Preference preference = createWidgetPreference(appWidgetData);
				widgetCategory.addPreference(preference);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		widgetCategory = null;
	}
}
