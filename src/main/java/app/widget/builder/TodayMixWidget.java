/*
 * Today's mixed weather and calsatro widget. It reuses the parent's shared views and picks the
 * framed 2x1 layout for FRAME widgets and the notification layout for every other category.
 */
package app.widget.builder;

import android.view.View;
import android.widget.RemoteViews;

import app.widget.AppWidgetView;
import app.widget.WidgetType;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;
import jp.co.valvolix.weathernow.analysis.WeatherData;

/**
 * 当日表示レイアウト
 * 
 */
public final class TodayMixWidget extends WeatherCalsatroWidget {

    /**
     * コンストラクタ。
     * @param view ウィジェット
     * @param calsatroData アメダスデータ
     * @param weatherData 天気データ
     */
    public TodayMixWidget(AppWidgetView view, CalsatroData calsatroData, WeatherData weatherData) {
        super(view, calsatroData, weatherData);
    }

    @Override
    public RemoteViews build() {

        // Either layout must contain every view id set by createViews and by this method.
        final RemoteViews views = createViews(appWidgetData.getCategory() == WidgetType.FRAME 
                ? R.layout.appwidget_frame2x1_calsatro : R.layout.appwidget_notify_mix_calsatro);

        views.setTextViewText(R.id.precipitation_value, getCalsatroData().getPrecipitationText());
        // The two content names chosen for the widget select the values shown here, and
        // createViews uses the same names for the titles.
        views.setTextViewText(R.id.calsatro_value_0,
                getCalsatroData().getTextByName(appWidgetData.getCalsatroContent0()));
        views.setTextViewText(R.id.calsatro_value_1,
                getCalsatroData().getTextByName(appWidgetData.getCalsatroContent1()));

        // Only the observation hour is shown, e.g. 14 gives "14:00" in English or "14時現在"
        // otherwise. The colour follows the forecast date, not the observation time.
        if (style.isShowDate()) {
            views.setTextViewText(R.id.date,
                    String.valueOf(getCalsatroData().getObservationHour())
                            + (style.isEnglish() ? ":00" : "時現在"));
            views.setTextColor(R.id.date,
                    style.resolveColorForDate(context, getWeatherData().getDate(), fontColors));
        } else {
            views.setViewVisibility(R.id.date, View.GONE);
        }

        return views;
    }
}
