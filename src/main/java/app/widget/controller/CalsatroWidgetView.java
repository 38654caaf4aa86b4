/*
 * Controls a popup widget that shows calsatro data for the widget's location. createViews builds
 * the frame with the droid refresh button and popup tap intent, and createDefaultViews shows a
 * loading indicator until data is ready. onUpdate and onDataChanged fill the calsatro field from
 * WeatherRepository, and buildViews then renders it with either the wind builder or the popup
 * builder. The calsatro field is the shared state between these steps, so a load must happen
 * before a build.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.style.StyleKey;
import app.weather.data.MeasureUnit;
import app.weather.data.WeatherRepository;
import app.widget.AppWidgetView;
import app.widget.DroidImageManager;
import app.widget.builder.CalsatroPopupWidget;
import app.widget.builder.CalsatroWindBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

import org.threeten.bp.LocalDate;

/**
 * アメダス情報ウィジットのコントローラ
 */

public final class CalsatroWidgetView extends AppWidgetView {

    /** アメダスデータ */
    public CalsatroData calsatro;

    public CalsatroWidgetView(@NonNull final Context context,
                            @NonNull AppWidgetData data) {
        super(context, data);
    }

    /**
     * Size index 0 is passed for the loading indicator.
     */
    @NonNull @Override public RemoteViews createDefaultViews() {
        //リクエスト中はインジケータ画像を表示する
        this.views.addView(R.id.layout_content, this.createLoadingViews(0));
        return this.views;
    }

    @NonNull @Override public RemoteViews createViews() {
        //RemoteViews作成
        final RemoteViews views = new RemoteViews(this.appContext.getPackageName(),
                R.layout.appwidget_popup1x1_background);

        //ビューの初期化
        views.setImageViewResource(R.id.droid, R.drawable.ic_droid_default);

        //更新アイコンにタップイベント追加
        views.setOnClickPendingIntent(R.id.droid, createUpdateIntent());

        //ポップアップがタップされたときに実行するインテントの追加
        setClickIntent(views, R.id.popup, widgetData.getIntent0(), createCalsatroIntent());

        return views;
    }

    /**
     * Loads only when nothing is held yet, so repeated updates reuse the data; onDataChanged
     * always reloads.
     */
    @Override public void onUpdate() {
        //アメダスデータを取得する
        if (null == calsatro) {
            calsatro = WeatherRepository.getInstance(this.appContext).loadCalsatro(location);
        }
    }

    @Override public void onDataChanged() {
        //アメダスデータの取得
        calsatro = WeatherRepository.getInstance(this.appContext).reloadCalsatro(location);
    }

    @Nullable @Override public RemoteViews buildViews(final LocalDate now) {
        //RemoteViewsを初期化
        this.views.removeAllViews(R.id.layout_content);

        //風向き・風速ビュー、もしくはデフォルトのビュー
        final RemoteViews parts;
        // The wind builder is chosen only when the first content setting equals the wind-direction
        // unit's string; any other value, null included, gives the popup builder.
        if (MeasureUnit.WIND_DIRECTION.toString().equals(widgetData.getCalsatroContent0())) {
            parts = new CalsatroWindBuilder(this, calsatro).build();
        } else {
            parts = new CalsatroPopupWidget(this, calsatro).build();
        }
        this.views.addView(R.id.layout_content, parts);

        //アメダス名の表示
        if (this.style.isShowLocationName()) {
            // The name gets a full-width at-sign prefix; the Japanese name also loses everything
            // from the first full-width opening parenthesis on, so 'A（B）' becomes '＠A'.
            parts.setTextViewText(R.id.location, style.isEnglishLocale()
                    ? "＠" + location.getCalsatroNameLatin()
                    : ("＠" + location.getCalsatroName().replaceAll("（.*", "")));
            // The name is added after parts was attached above, so these settings apply to the
            // same parts object.
            parts.setTextColor(R.id.location, style.resolveColor(StyleKey.LOCATION, colors));
        }

        // Droidを更新
        DroidImageManager.getInstance(appContext).updateWidget(this.views, R.id.droid);

        return this.views;
    }
}
