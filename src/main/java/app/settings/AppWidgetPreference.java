package app.settings;

import android.content.Context;
import android.preference.Preference;

import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

/**
 * One placed widget in the settings lists: its size and view type, ordered by its id.
 */
public class AppWidgetPreference extends Preference {
    private final AppWidgetData appWidgetData;

    public AppWidgetPreference(Context context, AppWidgetData appWidgetData) {
        super(context);
        this.appWidgetData = appWidgetData;
        setTitle(appWidgetData.getSize().getLabel() + " (" + appWidgetData.getViewType() + ")");
        setOrder(appWidgetData.getAppWidgetId());
    }

    public AppWidgetData getAppWidgetData() {
        return appWidgetData;
    }
}
