/*
 * Renders daily forecast rows into a popup layout, with the number of days set by the widget size
 * and view type. createDefaultViews shows a loading indicator and createViews sets up the droid
 * refresh button and tap intent. buildViews works out the day count, adds one WeatherRowBuilder
 * row per day starting at the given date, then the prefixed location name and the droid image.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.widget.DroidImageManager;
import app.widget.WidgetKind;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherRowBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

import org.threeten.bp.LocalDate;

/**
 * 予報ウィジェットコントローラ
 */

public final class ForecastWidgetView extends CompactWidgetController {

    public ForecastWidgetView(@NonNull Context context, @NonNull AppWidgetData data) {
        super(context, data);
    }

    @NonNull @Override public RemoteViews createDefaultViews() {
        this.views.addView(R.id.layout_content, this.createLoadingViews(getStyle().getSizeIndex(0)));
        return this.views;
    }

    @NonNull @Override public RemoteViews createViews() {
        //RemoteViews作成
        final RemoteViews views = new RemoteViews(this.appContext.getPackageName(),
                R.layout.appwidget_popup_background);

        //ビューの初期化
        views.setImageViewResource(R.id.droid, R.drawable.ic_droid_default);

        //更新アイコンにタップイベント追加
        views.setOnClickPendingIntent(R.id.droid, createUpdateIntent());

        //ポップアップがタップされたときに実行するインテントの追加
        setClickIntent(views, R.id.popup, widgetData.getIntent0(), createWeatherIntent());

        return views;
    }

    @Nullable @Override public RemoteViews buildViews(final LocalDate now) {
        final int span;
        //ウィジェットのサイズによって表示する予報の数を決める
        switch (widgetData.getSize()) {
            case APPWIDGET_4x1:
                span = 3;
                break;
            case APPWIDGET_3x1:
                span = 2;
                break;
            case APPWIDGET_2x1:
                span = 1;
                break;
            default:
                span = 0;
                break;
        }

        //今日の分を加え、5日表示の場合は表示数を1日増やす
        final int limit = widgetData.getViewType() == WidgetKind.FIVE_DAYS ? span + 2 : span + 1;

        //初期化
        this.views.removeAllViews(R.id.layout_content);
        this.views.removeAllViews(R.id.layout_location);

        LocalDate target = now;
        // Unlike the daily widget, no separators are added, and rows are built with third argument
        // 0.
        for (int i = 0; i < limit; i++) {
            //対象時間の天気データの抽出
            final WeatherData data = findWeatherData(weatherList, target);

            //ビルド
            final ViewBuilder builder = new WeatherRowBuilder(this, data, 0);
            this.views.addView(R.id.layout_content, builder.build());
            target = target.plusDays(1);
        }

        //現在地の表示
        if (this.style.isShowLocationName()) {
            // The location text is sized with style index 0 and prefixed with a full-width
            // at-sign.
            final RemoteViews parts = createLocationViews(this.style.getSizeIndex(0));
            parts.setTextViewText(R.id.location, "＠" + (style.isEnglishLocale()
                    ? location.getLocationNameLatin() : location.getLocationName()));
            this.views.addView(R.id.layout_location, parts);
        }

        // Droidを更新
        DroidImageManager.getInstance(appContext).updateWidget(this.views, R.id.droid);

        return this.views;
    }
}
