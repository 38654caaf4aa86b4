/*
 * Icon variant of the 1x1 calsatro widget: keeps the shared temperature and date views and shows a
 * weather icon chosen from the data's quality flag value instead of the wind display.
 */
package app.widget.builder;

import android.widget.RemoteViews;

import app.widget.AppWidgetView;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;

public final class CalsatroIconWidget extends CalsatroBaseWidget {

    public CalsatroIconWidget(AppWidgetView view, CalsatroData calsatroData) {
        super(view, calsatroData);
    }

    @Override
    public RemoteViews build() {
        final RemoteViews views = createViews(R.layout.appwidget_frame1x1_calsatro_icon);
        setWeatherIcon(views, R.id.icon, calsatroData.getQualityFlagValue());
        return views;
    }
}
