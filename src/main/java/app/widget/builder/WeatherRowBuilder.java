/*
 * Builds one forecast row with a date label, rain probability, maximum and minimum temperatures
 * with a slash, and the weather icon. The layout is chosen from the widget category and the bold
 * style. Text sizes come from dimension arrays indexed by style.getSizeIndex(dayIndex), are
 * converted from pixels to sp, and are applied through setFloat by setter name, since RemoteViews
 * can only call methods that way.
 */
package app.widget.builder;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.RemoteViews;

import app.style.DateLabelFormat;
import app.style.StyleKey;
import app.widget.AppWidgetView;
import app.widget.WidgetType;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;

/**
 * 天気条件のウィジットを表示させるビルダー。
 */
public class WeatherRowBuilder extends BaseViewBuilder {
    /** 週間天気条件 */
    public final WeatherData weatherData;

    /**
     * Passed to style.getSizeIndex to pick the entry in the size arrays. The controllers pass 0
     * for the large widget's week rows and 1 elsewhere.
     */
    public final int dayIndex;
    /**
     * コンストラクタ。
     *
     * @param view コントローラ
     */
    public WeatherRowBuilder(AppWidgetView view, WeatherData weatherData, int dayIndex) {
        super(view);
        this.weatherData = weatherData;
        this.dayIndex = dayIndex;
    }

    /**
     * 表示用のウィジットを生成する。
     *
     * @return 表示用のウィジットを生成する
     */
    @Override
    public RemoteViews build() {
        final int layout;
        // Notification widgets have their own layouts, and each category has a bold and a normal
        // variant, giving four possible layouts.
        if ( appWidgetData.getCategory() == WidgetType.NOTIFICATION )
            layout = style.isBold() ? R.layout.appwidget_notify_weather_bold : R.layout.appwidget_notify_weather;
        else
            layout = style.isBold() ? R.layout.appwidget_weather_bold : R.layout.appwidget_weather;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        // getDimension returns pixels while setTextSize(float) takes sp, so each size is divided
        // by this value; for example, 22 px at a scaledDensity of 2.0 becomes 11 sp.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        int sizeIndex = style.getSizeIndex(dayIndex);
        if ( style.isShowDate() ) {
            // This array is recycled inside the branch once the date size has been applied.
            TypedArray sizes = context.getResources().obtainTypedArray(R.array.appwidget_dimens_date);
            float textSize = sizes.getDimension(sizeIndex, 11) / scaledDensity;

            views.setTextViewText(R.id.date, DateLabelFormat.formatStyleDate(weatherData.getDate(), style));
            views.setTextColor(R.id.date, style.resolveColorForDate(context, weatherData.getDate(), fontColors));
            views.setFloat(R.id.date, "setTextSize", textSize);
            sizes.recycle();
        } else {
            views.setViewVisibility(R.id.date, View.GONE);
        }

        // Stays open until after the icon is set, where it is recycled. The same size goes to
        // rain, max, min and the slash.
        TypedArray sizes = context.getResources().obtainTypedArray(R.array.appwidget_dimens_text);
        float textSize = sizes.getDimension(sizeIndex, 10) / scaledDensity;

        // 降水確率・気温の表示
        if (style.isShowUnit()) {
            // isShowUnit() selects the variants that carry their unit.
            views.setTextViewText(R.id.rain, weatherData.getMaxPrecipitationPercentWithUnit());
            views.setTextViewText(R.id.max, weatherData.getMaxTemperatureWithUnit());
            views.setTextViewText(R.id.min, weatherData.getMinTemperatureWithUnit());
        } else {
            views.setTextViewText(R.id.rain, weatherData.getMaxPrecipitationText());
            views.setTextViewText(R.id.max, weatherData.getMaxTemperatureText());
            views.setTextViewText(R.id.min, weatherData.getMinTemperatureText());
        }
        views.setFloat(R.id.rain, "setTextSize", textSize);
        views.setFloat(R.id.max, "setTextSize", textSize);
        views.setFloat(R.id.min, "setTextSize", textSize);
        views.setFloat(R.id.slash, "setTextSize", textSize);

        // Each field takes its colour from its own StyleKey, and the slash uses EXTRA.
        views.setTextColor(R.id.rain, style.resolveColor(StyleKey.RAIN, fontColors));
        views.setTextColor(R.id.max, style.resolveColor(StyleKey.MAX, fontColors));
        views.setTextColor(R.id.min, style.resolveColor(StyleKey.MIN, fontColors));
        views.setTextColor(R.id.slash, style.resolveColor(StyleKey.EXTRA, fontColors));
        // When isShowRain() is false, the rain label is hidden. Its text, size and colour are
        // still set above.
        if ( !style.isShowRain() ) {
            views.setViewVisibility(R.id.rain, View.GONE);
        }

        // 天気アイコン
        setWeatherIcon(views, R.id.icon, weatherData.getIconIndex());

        sizes.recycle();
        return views;
    }
}
