/*
 * Controls the one-row widgets from 1x1 to 4x1. buildViews fills layout_content with one
 * WeatherRowBuilder row per day, starting at the given date, and puts separators between rows when
 * the line alpha is not 100; it then adds an optional location label. onUpdate loads weatherList
 * from WeatherRepository.getWeatherList, and onDataChanged replaces it from the cache.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import app.weather.data.WeatherRepository;
import app.widget.AppWidgetSize;
import app.widget.AppWidgetStorage;
import app.widget.AppWidgetView;
import app.widget.WidgetKind;
import app.widget.builder.SeparatorBuilder;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherRowBuilder;

import java.util.List;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import org.threeten.bp.LocalDate;

/**
 * Nx1ウィジットの表示を取り扱うコントローラ。
 */
public class CompactWidgetController extends AppWidgetView {
    public List<WeatherData> weatherList;

    /**
     * コンストラクタ
     *
     * @param context コンテスト
     * @param widgetData ウィジット情報
     */
    public CompactWidgetController(Context context, AppWidgetData widgetData) {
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
        // 上記以外のサイズでは天気を表示しない
        int afterDays = -1;
        // The width sets how many days follow the first: 1x1 gives 0, 2x1 gives 1, 3x1 gives 2 and
        // 4x1 gives 3.
        switch (widgetData.getSize()) {
            case APPWIDGET_1x1:
                afterDays = 0;
                break;
            case APPWIDGET_2x1:
                afterDays = 1;
                break;
            case APPWIDGET_3x1:
                afterDays = 2;
                break;
            case APPWIDGET_4x1:
                afterDays = 3;
                break;
        }
        // FIVE_DAYS adds one more row. For example, a 4x1 widget goes from 3 to 4, so the loop
        // runs for days 0 through 4, which is five rows.
        if ( widgetData.getViewType() == WidgetKind.FIVE_DAYS )
            afterDays += 1;

        views.removeAllViews(R.id.layout_content);
        views.removeAllViews(R.id.layout_location);

        // One builder serves every separator, and each build() call makes a new RemoteViews.
        ViewBuilder separator = new SeparatorBuilder(this);

        // With a start date D on a 3x1 widget, the rows show D, D+1 and D+2.
        for (int day = 0; day <= afterDays; day++) {
            // 区切り線(透明度が100以外 && 最初以外の時)
            if ( day != 0 && style.getLineAlpha() != 100 )
                views.addView(R.id.layout_content, separator.build());

            WeatherData weather = findWeatherData(weatherList, today);
            ViewBuilder weatherBuilder = new WeatherRowBuilder(this, weather, 1);
            views.addView(R.id.layout_content, weatherBuilder.build());
            // Called for every row, so the last index passed is the one for the final day.
            saveWeatherIcon(weather.getIconIndex());
            today = today.plusDays(1L);
        }
        if ( style.isShowLocationName() ) {
            // The location label uses the same size index as the rows.
            RemoteViews loc = createLocationViews(style.getSizeIndex(1));
            loc.setTextViewText(R.id.location, style.isEnglishLocale() ? location.getLocationNameLatin() : location.getLocationName());
            views.addView(R.id.layout_location, loc);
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
        views.addView(R.id.layout_content, createLoadingViews(getStyle().getSizeIndex(1)));
        return views;
    }

    /**
     * 基本的な表示用のビューを作成する。
     * ただし、1x1サイズの時のみ異なるビジューが作られる。
     *
     * @return 作成された表示用のビュー
     */
    @Override
    public RemoteViews createViews() {
        RemoteViews views;

        // 最下層 (天気ウィジット)
        if ( widgetData.getSize() == AppWidgetSize.APPWIDGET_1x1 )
            views = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_frame1x1_background);
        else
            views = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_frame_background);

        // At background alpha 100 no URI is set, and the frame layout's own background is used.
        if ( getStyle().getBackgroundAlpha() != 100 )
            views.setImageViewUri(R.id.background, AppWidgetStorage.WidgetImageUris.portraitUri(appContext, widgetData.getAppWidgetId()));

        // 各ボタン/起動時
        views.setOnClickPendingIntent(R.id.droid, createUpdateIntent());
        setClickIntent(views, R.id.popup, widgetData.getIntent0(), createWeatherIntent());
        return views;
    }

    /**
     * まだ読み込まれていないデータを読み込む。
     */
    @Override
    public void onUpdate() {
        if ( weatherList != null )
            return;

        // Reached only while weatherList is null, so data already held is kept.
        weatherList = WeatherRepository.getInstance(appContext).getWeatherList(location);
    }

    @Override
    public void onDataChanged() {
        // キャッシュを読み込む。
        WeatherRepository repository = WeatherRepository.getInstance(appContext);
        weatherList = repository.loadWeatherList(location);
    }
}
