/*
 * Controls the one-row widget that combines CalsaTro observations with the forecast. onUpdate
 * loads whichever of weatherList and calsatroData is missing from WeatherRepository, and
 * onDataChanged reloads both from the cache. buildViews places an update button and a
 * TodayMixWidget for the base day with an optional location label. For wider sizes it adds
 * forecast rows for the following days, each preceded by a separator.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import app.style.StyleKey;
import app.weather.data.WeatherRepository;
import app.widget.AppWidgetStorage;
import app.widget.AppWidgetView;
import app.widget.builder.SeparatorBuilder;
import app.widget.builder.TodayMixWidget;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherRowBuilder;

import java.util.List;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import org.threeten.bp.LocalDate;

/**
 * 天気とアメダスを表示するウィジットのコントローラ。
 */
public class WeatherWidgetController extends AppWidgetView {
    /** 週間天気データ */
    public List<WeatherData> weatherList;

    /** アメダスデータ */
    public CalsatroData calsatroData;

    public WeatherWidgetController(Context context, AppWidgetData widgetData) {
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
        // Sizes other than 3x1 and 4x1 keep 0 and show only the base day. A 3x1 widget adds one
        // row and a 4x1 widget adds two.
        int afterDays = 0;
        switch (widgetData.getSize()) {
            case APPWIDGET_3x1:
                afterDays = 1;
                break;
            case APPWIDGET_4x1:
                afterDays = 2;
                break;
        }

        views.removeAllViews(R.id.layout_content);
        views.removeAllViews(R.id.layout_location);
        // The button container is cleared and refilled on every build, together with the content.
        views.removeAllViews(R.id.layout_button);

        // 更新ボタン
        RemoteViews buttons = new RemoteViews(getContext().getPackageName(), R.layout.appwidget_frame_background_btn);
        // The update tap goes on the button view placed into layout_button. createViews also sets
        // it on R.id.droid in its own frame.
        buttons.setOnClickPendingIntent(R.id.droid, createUpdateIntent());
        views.addView(R.id.layout_button, buttons);

        ViewBuilder separator = new SeparatorBuilder(this);

        // 天気ウィジット (基準日)
        ViewBuilder weatherBuilder = new TodayMixWidget(this, calsatroData, findWeatherData(weatherList, today));
        // The base day combines the CalsaTro data with the forecast entry found for today.
        RemoteViews weatherViews = weatherBuilder.build();
        // The base day taps through intent0 with the CalsaTro intent. Later rows use intent1 with
        // the weather intent.
        setClickIntent(weatherViews, R.id.layout_root, widgetData.getIntent0(), createCalsatroIntent());
        // The location label is written into the base day view, not into layout_location, which is
        // only cleared here.
        if ( style.isShowLocationName() ) {
            weatherViews.setTextViewText(R.id.location, style.isEnglishLocale() ? location.getLocationNameLatin()  : location.getLocationName());
            weatherViews.setTextColor(R.id.location, style.resolveColor(StyleKey.LOCATION, colors));
        }
        views.addView(R.id.layout_content, weatherViews);

        // today is reassigned from today.plusDays(1L) before each lookup. A 4x1 widget gives the base
        // day, then separator, row, separator, row.
        for (int day = 1; day <= afterDays; day++) {
            // Separators are added whatever the line alpha.
            views.addView(R.id.layout_content, separator.build());
            today = today.plusDays(1L);
            // Rows use dayIndex 1 for their text sizes.
            weatherViews = new WeatherRowBuilder(this, findWeatherData(weatherList, today), 1).build();
            setClickIntent(weatherViews, R.id.layout_root, widgetData.getIntent1(), createWeatherIntent());
            views.addView(R.id.layout_content, weatherViews);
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
        // Adds the loading view without clearing layout_content first. buildViews clears it before
        // adding real content.
        views.addView(R.id.layout_content, createLoadingViews(getStyle().getSizeIndex(1)));
        return views;
    }

    /**
     * 基本的な表示用のビューを作成する。
     *
     */
    @Override
    public RemoteViews createViews() {
        // A new local RemoteViews, separate from the inherited views field.
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_frame_background);

        // 背景
        views.setImageViewUri(R.id.background, AppWidgetStorage.WidgetImageUris.portraitUri(appContext, widgetData.getAppWidgetId()));

        // 各ボタン/起動時
        views.setOnClickPendingIntent(R.id.popup, createWeatherIntent());
        views.setOnClickPendingIntent(R.id.droid, createUpdateIntent());
        return views;
    }

    /**
     * まだ読み込まれていないデータを読み込む。
     */
    @Override
    public void onUpdate() {
        // Returns early only when both are already held; otherwise just the missing ones are read.
        if ( weatherList != null && calsatroData != null )
            return;

        WeatherRepository repository = WeatherRepository.getInstance(appContext);
        if ( weatherList == null )
            weatherList = repository.getWeatherList(location);
        if ( calsatroData == null ) {
            calsatroData = repository.getCalsatroData(location);
            // The flag goes onto the freshly read CalsaTro data. onDataChanged uses
            // getLatestQualityFlag instead.
            calsatroData.setQualityFlag(repository.getQualityFlag(location));
        }
    }

    @Override
    public void onDataChanged() {
        // キャッシュを読み込む。
        WeatherRepository repository = WeatherRepository.getInstance(appContext);
        // Either field may become null when nothing is cached. The quality flag is applied only to
        // CalsaTro data that was loaded.
        weatherList = repository.loadWeatherList(location);
        // Both fields are overwritten even when they already hold data.
        calsatroData = repository.loadCalsatroData(location);
        if ( calsatroData != null )
            calsatroData.setQualityFlag(repository.getLatestQualityFlag(location));
    }
}
