/*
 * Combines current calsatro observations with one day's forecast. createViews fills what all its
 * layouts share: an icon from the calsatro quality flag, current temperature with forecast max and
 * min, four rain values, titles for the two selected calsatro contents, and every text colour.
 * build adds precipitation, the two content values and the date line for the 4x2 today layout.
 * TodayMixWidget reuses createViews with its own layouts and reads the data through the getters.
 */
package app.widget.builder;

import android.view.View;
import android.widget.RemoteViews;

import app.style.DateLabelFormat;
import app.style.StyleKey;
import app.weather.data.MeasureUnit;
import app.widget.AppWidgetView;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;
import jp.co.valvolix.weathernow.analysis.WeatherData;

public class WeatherCalsatroWidget extends BaseViewBuilder {

    public final WeatherData weatherData;

    public final CalsatroData calsatroData;

    /**
     * コンストラクタ。
     * @param view
     * @param calsatroData
     * @param todayData
     */
    public WeatherCalsatroWidget(AppWidgetView view, CalsatroData calsatroData, WeatherData todayData) {
        super(view);
        this.weatherData = todayData;
        this.calsatroData = calsatroData;
    }

    @Override
    public RemoteViews build() {
        final RemoteViews views = createViews(R.layout.appwidget_frame4x2_today);

        // The two content values follow the widget's first and second content names, the same
        // names createViews uses to pick their titles.
        views.setTextViewText(R.id.precipitation_value, calsatroData.getPrecipitationText());
        views.setTextViewText(R.id.calsatro_value_0, 
                calsatroData.getTextByName(appWidgetData.getCalsatroContent0()));
        views.setTextViewText(R.id.calsatro_value_1,
                calsatroData.getTextByName(appWidgetData.getCalsatroContent1()));

        // The date line joins the formatted forecast date with the observation hour, e.g. date + "
        // 9" + ":00" in English or "時現在" otherwise, and is coloured by the forecast date.
        if (style.isShowDate()) {
            views.setTextViewText(R.id.date,
                    DateLabelFormat.formatStyleDate(weatherData.getDate(), style)
                            + " " + calsatroData.getObservationHour()
                            + (style.isEnglish() ? ":00" : "時現在"));
            views.setTextColor(R.id.date,
                    style.resolveColorForDate(context, weatherData.getDate(), fontColors));
        } else {
            views.setViewVisibility(R.id.date, View.GONE);
        }

        return views;
    }

    /**
     * アメダスデータを返す。
     * @return アメダスデータ
     */
    public CalsatroData getCalsatroData() {
        return calsatroData;
    }

    public RemoteViews createViews(int layoutId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // The icon index comes from the calsatro quality flag value, not from the forecast.
        setWeatherIcon(views, R.id.icon, calsatroData.getQualityFlagValue());

        views.setTextViewText(R.id.temperature_value, calsatroData.getTemperatureText());
        views.setTextViewText(R.id.max, weatherData.getMaxTemperatureWithUnit());
        views.setTextViewText(R.id.min, weatherData.getMinTemperatureWithUnit());
        // Slots 0 to 2 use the plain precipitation text and slot 3 the text with unit;
        // rain_slash_0 to rain_slash_2 are coloured alongside them below.
        views.setTextViewText(R.id.rain_0, weatherData.getPrecipitationText(0));
        views.setTextViewText(R.id.rain_1, weatherData.getPrecipitationText(1));
        views.setTextViewText(R.id.rain_2, weatherData.getPrecipitationText(2));
        views.setTextViewText(R.id.rain_3, weatherData.getPrecipitationPercentWithUnit(3));

        // In an English locale each title is the unit's title plus ".", including
        // temperature_title. Otherwise labels end with ":", and temperature_title keeps the
        // layout's own text.
        if (style.isEnglishLocale()) {
            views.setTextViewText(R.id.temperature_title, MeasureUnit.TEMPERATURE.getTitle() + ".");
            views.setTextViewText(R.id.precipitation_title, MeasureUnit.PRECIPITATION.getTitle() + ".");
            views.setTextViewText(R.id.calsatro_title_0, MeasureUnit.fromName(appWidgetData.getCalsatroContent0()).getTitle() + ".");
            views.setTextViewText(R.id.calsatro_title_1, MeasureUnit.fromName(appWidgetData.getCalsatroContent1()).getTitle() + ".");
        } else {
            views.setTextViewText(R.id.precipitation_title, MeasureUnit.PRECIPITATION.getLabel() + ":");
            views.setTextViewText(R.id.calsatro_title_0, MeasureUnit.fromName(appWidgetData.getCalsatroContent0()).getLabel() + ":");
            views.setTextViewText(R.id.calsatro_title_1, MeasureUnit.fromName(appWidgetData.getCalsatroContent1()).getLabel() + ":");
        }

        // Each colour is resolved once and shared by every title, value, rain slot or bracket of
        // its role; only max and min resolve their own.
        final int rainmapColor = style.resolveColor(StyleKey.RAIN, fontColors);
        final int calsatroTitleColor = style.resolveColor(StyleKey.CALSATRO_TITLE, fontColors);
        final int calsatroValueColor = style.resolveColor(StyleKey.CALSATRO_VALUE, fontColors);
        final int extraColor = style.resolveColor(StyleKey.EXTRA, fontColors);

        // 各文字列の色
        views.setTextColor(R.id.temperature_title, calsatroTitleColor);
        // Temperature title and value use the same title and value colours as the other calsatro
        // rows, so the four rows match.
        views.setTextColor(R.id.temperature_value, calsatroValueColor);
        views.setTextColor(R.id.max, style.resolveColor(StyleKey.MAX, fontColors));
        views.setTextColor(R.id.min, style.resolveColor(StyleKey.MIN, fontColors));
        views.setTextColor(R.id.temperature_parenthesis_left, extraColor);
        views.setTextColor(R.id.temperature_parenthesis_right, extraColor);
        views.setTextColor(R.id.slash, extraColor);
        views.setTextColor(R.id.precipitation_title, calsatroTitleColor);
        views.setTextColor(R.id.precipitation_value, calsatroValueColor);
        views.setTextColor(R.id.rain_0, rainmapColor);
        views.setTextColor(R.id.rain_1, rainmapColor);
        views.setTextColor(R.id.rain_2, rainmapColor);
        views.setTextColor(R.id.rain_3, rainmapColor);
        views.setTextColor(R.id.rain_slash_0, rainmapColor);
        views.setTextColor(R.id.rain_slash_1, rainmapColor);
        views.setTextColor(R.id.rain_slash_2, rainmapColor);
        views.setTextColor(R.id.parenthesis_left, extraColor);
        views.setTextColor(R.id.parenthesis_right, extraColor);
        views.setTextColor(R.id.calsatro_title_0, calsatroTitleColor);
        views.setTextColor(R.id.calsatro_title_1, calsatroTitleColor);
        views.setTextColor(R.id.calsatro_value_0, calsatroValueColor);
        views.setTextColor(R.id.calsatro_value_1, calsatroValueColor);

        return views;
    }

    /**
     * ウェザーデータを返す。
     * @return ウェザーデータ
     */
    public WeatherData getWeatherData() {
        return weatherData;
    }
}
