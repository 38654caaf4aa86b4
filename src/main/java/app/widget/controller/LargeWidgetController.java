/*
 * Controls the large widget and inherits weatherList, calsatroData, onUpdate and onDataChanged
 * from WeatherWidgetController. buildViews fills three areas. The day area gets the base day
 * (CalsaTro data combined with that day's forecast) and the next day, split by a separator. The
 * week area gets five rows for the following days, and the location area gets an optional bold
 * heading. Tapping the week area sends the update intent.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import app.style.StyleKey;
import app.widget.AppWidgetStorage;
import app.widget.builder.SeparatorBuilder;
import app.widget.builder.TomorrowWidget;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherCalsatroWidget;
import app.widget.builder.WeatherRowBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import org.threeten.bp.LocalDate;

/**
 * 大きめのウィジットの表示を取り扱うコントローラ。
 */
public class LargeWidgetController extends WeatherWidgetController {
    /**
     * コンストラクタ
     *
     * @param context コンテスト
     * @param widgetData ウィジット情報
     */
    public LargeWidgetController(Context context, AppWidgetData widgetData) {
        super(context, widgetData);
    }

    /**
     * データをもとに、ウィジットの表示内容を作成する。
     *
     * @param today 表示対象の日付
     *
     * @return 作成された表示用のビュー
     */
    @Override
    public RemoteViews buildViews(LocalDate today) {
        // All four containers are cleared, including layout_loading, which createDefaultViews
        // fills, so the loading view is removed once real content is built.
        views.removeAllViews(R.id.layout_content_day);
        views.removeAllViews(R.id.layout_content_week);
        views.removeAllViews(R.id.layout_location);
        views.removeAllViews(R.id.layout_loading);

        ViewBuilder separator = new SeparatorBuilder(this);

        // 天気ウィジット (基準日)
        ViewBuilder weatherBuilder = new WeatherCalsatroWidget(this, calsatroData, findWeatherData(weatherList, today));
        // The base day shows CalsaTro data plus that day's forecast, and it taps through intent0.
        RemoteViews weatherViews = weatherBuilder.build();
        // The base day and the next day get separate tap settings: intent0 with the CalsaTro
        // intent here, and intent1 with the weather intent below.
        setClickIntent(weatherViews, R.id.layout_root, widgetData.getIntent0(), createCalsatroIntent());
        // 天気ウィジット (基準日)を追加
        views.addView(R.id.layout_content_day, weatherViews);

        // 区切り線を追加
        views.addView(R.id.layout_content_day, separator.build());

        // 次の日
        today = today.plusDays(1L);

        // 次の日の天気
        weatherBuilder = new TomorrowWidget(this, findWeatherData(weatherList, today));
        weatherViews = weatherBuilder.build();
        setClickIntent(weatherViews, R.id.layout_root, widgetData.getIntent1(), createWeatherIntent());

        // ウィジットを追加
        views.addView(R.id.layout_content_day, weatherViews);

        // 週間天気用
        for (int day = 0; day < 5; day++) {
            // The reassignment happens before the first week row, so the five rows use the values
            // after the second through sixth plusDays(1L) calls.
            today = today.plusDays(1L);

            // 先頭以外の時に区切り線を追加
            if ( day != 0 )
                views.addView(R.id.layout_content_week, separator.build());

            // Week rows use dayIndex 0 for their sizes. For a start date D, the base day is D, the
            // next day D+1, and these rows D+2 through D+6.
            weatherViews = new WeatherRowBuilder(this, findWeatherData(weatherList, today), 0).build();
            views.addView(R.id.layout_content_week, weatherViews);
        }

        // 場所表示
        if ( style.isShowLocationName() ) {
            float scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
            // The dimension is read in pixels and divided by scaledDensity, because
            // setTextSize(float) takes sp.
            float textSize = appContext.getResources().getDimension(R.dimen.appwidget_location_largewidget) / scaledDensity;

            weatherViews = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_location_bold);
            weatherViews.setFloat(R.id.location, "setTextSize", textSize);
            weatherViews.setTextColor(R.id.location, style.resolveColor(StyleKey.LOCATION, colors));
            // The ternary covers only the names: English gives the Latin name alone, and otherwise
            // the Japanese name is followed by "の天気".
            weatherViews.setTextViewText(R.id.location, (style.isEnglishLocale() ? location.getLocationNameLatin() : location.getLocationName() + "の天気"));
            views.addView(R.id.layout_location, weatherViews);
        }
        return views;
    }

    /**
     * 起動時のロード画面用のビューを作成する。
     *
     * @return 作成された表示用のビュー
     */
    @Override
    public RemoteViews createDefaultViews() {
        // Size index 3 is passed directly instead of being read from the style.
        RemoteViews loadView = createLoadingViews(3);
        views.removeAllViews(R.id.layout_content_day);
        views.removeAllViews(R.id.layout_content_week);
        views.removeAllViews(R.id.layout_location);

        views.addView(R.id.layout_loading, loadView);
        return views;
    }

    /**
     * 基本的な表示用のビューを作成する。
     *
     * @return 作成された表示用のビュー
     */
    @Override
    public RemoteViews createViews() {
        // The 4x2 frame always sets the background image URI, whatever the background alpha.
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_frame4x2_background);
        views.setImageViewUri(R.id.background, AppWidgetStorage.WidgetImageUris.portraitUri(appContext, widgetData.getAppWidgetId()));

        // 週間天気領域のタップで更新
        views.setOnClickPendingIntent(R.id.layout_content_week, createUpdateIntent());
        return views;
    }
}
