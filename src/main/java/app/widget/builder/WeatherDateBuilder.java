/*
 * Builds a one-cell weather view for a single WeatherData. The icon goes through
 * BaseViewBuilder.setWeatherIcon, and the optional date label is formatted and coloured from the
 * style.
 */
package app.widget.builder;

import android.view.View;
import android.widget.RemoteViews;

import app.style.DateLabelFormat;
import app.widget.AppWidgetView;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;

/**
 * 週間天気条件のウィジットを表示させるビルダー。
 */
public final class WeatherDateBuilder extends BaseViewBuilder {
    /**
     * Data for the one day shown; only build() reads it.
     */
    public WeatherData weatherData;

    /**
     * コンストラクタ。
     *
     * @param view コントローラ
     */
    public WeatherDateBuilder(AppWidgetView view, WeatherData weatherData) {
        super(view);
        this.weatherData = weatherData;
    }

    /**
     * 表示用のウィジットを生成する。
     *
     * @return 表示用のウィジットを生成する
     */
    @Override
    public RemoteViews build() {
        // The icon is always set. The date label is shown only when isShowDate() is true.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_popup1x1_weather);

        // 天気アイコン
        setWeatherIcon(views, R.id.icon, weatherData.getIconIndex());

        // 日付表示
        if ( style.isShowDate() ) {
            // The text comes from DateLabelFormat with the style. The colour comes from
            // resolveColorForDate, which is given the date as well as the font colours.
            views.setTextViewText(R.id.date,  DateLabelFormat.formatStyleDate(weatherData.getDate(), style));
            views.setTextColor(R.id.date, style.resolveColorForDate(context, weatherData.getDate(), fontColors));
        } else {
            // GONE also removes the label's space from the layout.
            views.setViewVisibility(R.id.date, View.GONE);
        }
        return views;
    }
}
