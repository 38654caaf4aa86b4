/*
 * Builds the 4x2 tomorrow widget from one WeatherData. It shows an optional date label, max and
 * min temperature, four precipitation percentages and a weather icon. Each text is coloured
 * through the style.
 */
package app.widget.builder;

import android.view.View;
import android.widget.RemoteViews;

import app.style.DateLabelFormat;
import app.style.StyleKey;
import app.widget.AppWidgetView;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;

public class TomorrowWidget extends BaseViewBuilder {

    public WeatherData weatherData;

    /**
     * コンストラクタ。
     * @param view 共通データ
     * @param weatherData 天気データ
     */
    public TomorrowWidget(AppWidgetView view, WeatherData weatherData) {
        super(view);
        this.weatherData = weatherData;
    }

    @Override
    public RemoteViews build() {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_frame4x2_tomorrow);

        // Both the date text and its colour come from the forecast date; when dates are hidden the
        // view is set GONE.
        if (style.isShowDate()) {
            views.setTextViewText(R.id.date, DateLabelFormat.formatStyleDate(weatherData.getDate(), style));
            views.setTextColor(R.id.date, style.resolveColorForDate(context, weatherData.getDate(), fontColors));
        } else {
            views.setViewVisibility(R.id.date, View.GONE);
        }

        // Max, min and the four rain values all use the variants that include the unit.
        views.setTextViewText(R.id.max, weatherData.getMaxTemperatureWithUnit());
        views.setTextViewText(R.id.min, weatherData.getMinTemperatureWithUnit());
        // Indices 0 to 3 fill rain_0 to rain_3 in order.
        views.setTextViewText(R.id.rain_0, weatherData.getPrecipitationPercentWithUnit(0));
        views.setTextViewText(R.id.rain_1, weatherData.getPrecipitationPercentWithUnit(1));
        views.setTextViewText(R.id.rain_2, weatherData.getPrecipitationPercentWithUnit(2));
        views.setTextViewText(R.id.rain_3, weatherData.getPrecipitationPercentWithUnit(3));

        // 各文字列の色
        views.setTextColor(R.id.max, style.resolveColor(StyleKey.MAX, fontColors));
        views.setTextColor(R.id.min, style.resolveColor(StyleKey.MIN, fontColors));
        views.setTextColor(R.id.slash, style.resolveColor(StyleKey.EXTRA, fontColors));

        // All four percentages share the RAIN colour.
        final int rainmapColor = style.resolveColor(StyleKey.RAIN, fontColors);
        views.setTextColor(R.id.rain_0, rainmapColor);
        views.setTextColor(R.id.rain_1, rainmapColor);
        views.setTextColor(R.id.rain_2, rainmapColor);
        views.setTextColor(R.id.rain_3, rainmapColor);

        // Here the icon comes from the forecast's icon index, unlike the calsatro widgets, which
        // use the quality flag value.
        setWeatherIcon(views, R.id.icon, weatherData.getIconIndex());

        return views;
    }

}
