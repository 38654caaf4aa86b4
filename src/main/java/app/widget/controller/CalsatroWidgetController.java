/*
 * Controls a 1x1 widget that shows CalsaTro observation data. onUpdate or onDataChanged fills
 * calsatroData from WeatherRepository. createViews builds the background frame with its tap
 * handlers, and createDefaultViews puts a loading view into the shared views tree. buildViews
 * replaces that content with a builder chosen from the widget's first content setting and can add
 * a location label.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import app.style.StyleKey;
import app.weather.data.WeatherRepository;
import app.widget.AppWidgetStorage;
import app.widget.AppWidgetView;
import app.widget.builder.CalsatroBaseWidget;
import app.widget.builder.CalsatroIconWidget;
import app.widget.builder.ViewBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import org.threeten.bp.LocalDate;

/**
 * 1x1ウィジットの表示を取り扱うコントローラ。
 */
public final class CalsatroWidgetController extends AppWidgetView {
    /** アメダスの観測データ */
    public CalsatroData calsatroData;

    /**
     * コンストラクタ
     *
     * @param context コンテスト
     * @param widgetData ウィジット情報
     */
    public CalsatroWidgetController(Context context, AppWidgetData widgetData) {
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
        ViewBuilder builder;

        // Both containers are emptied first, so repeated builds replace their children instead of
        // appending to them.
        views.removeAllViews(R.id.layout_content);
        views.removeAllViews(R.id.layout_location);

        // "calsatro_icon" selects the icon variant. Any other value, including null, falls back to
        // the base widget.
        if ( "calsatro_icon".equals(widgetData.getCalsatroContent0()) ) {
            builder = new CalsatroIconWidget(this, calsatroData);
        } else {
            builder = new CalsatroBaseWidget(this, calsatroData);
        }
        RemoteViews calsatroView = builder.build();
        // The label goes into a location view inside the built content, not into layout_location,
        // which stays empty here.
        if ( style.isShowLocationName() ) {
            calsatroView.setTextViewText(R.id.location, style.isEnglishLocale() ? location.getLocationNameLatin() : location.getLocationName());
            calsatroView.setTextColor(R.id.location, style.resolveColor(StyleKey.LOCATION, colors));
        }
        views.addView(R.id.layout_content, calsatroView);
        return views;
    }

    /**
     * 起動時のロード画面用のビューを作成する。
     *
     * @return 作成された表示用のビュー
     */
    @Override
    public RemoteViews createDefaultViews() {
        // This loading layout replaces whatever content the containers held.
        RemoteViews loadView = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_loading_light);

        views.removeAllViews(R.id.layout_content);
        views.removeAllViews(R.id.layout_location);
        views.addView(R.id.layout_content, loadView);
        return views;
    }

    /**
     * 基本的な表示用のビューを作成する。
     *
     * @return 作成された表示用のビュー
     */
    @Override
    public RemoteViews createViews() {
        // A new local RemoteViews, separate from the inherited views field that the other methods
        // fill.
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_frame1x1_background);

        // 背景
        views.setImageViewUri(R.id.background, AppWidgetStorage.WidgetImageUris.portraitUri(appContext, widgetData.getAppWidgetId()));

        // 更新ボタン/起動時
        views.setOnClickPendingIntent(R.id.droid, createUpdateIntent());
        // The popup area's tap comes from the widget's intent0 setting together with the CalsaTro
        // intent.
        setClickIntent(views, R.id.popup, widgetData.getIntent0(), createCalsatroIntent());
        return views;
    }

    /**
     * まだ読み込まれていないデータを読み込む。
     */
    @Override
    public void onUpdate() {
        // Data already held is kept, and only a null calsatroData triggers a repository read.
        if ( calsatroData != null )
            return;

        WeatherRepository repository = WeatherRepository.getInstance(appContext);
        if ( calsatroData == null ) {
            calsatroData = repository.getCalsatroData(location);
            // Here the flag comes from getQualityFlag. onDataChanged instead pairs cached data
            // from loadCalsatroData with getLatestQualityFlag.
            calsatroData.setQualityFlag(repository.getQualityFlag(location));
        }
    }

    @Override
    public void onDataChanged() {
        // キャッシュを読み込む。
        WeatherRepository repository = WeatherRepository.getInstance(appContext);
        // calsatroData is null when nothing is cached. The latest quality flag is applied only to
        // data that was loaded.
        calsatroData = repository.loadCalsatroData(location);
        if ( calsatroData != null )
            calsatroData.setQualityFlag(repository.getLatestQualityFlag(location));
    }
}
