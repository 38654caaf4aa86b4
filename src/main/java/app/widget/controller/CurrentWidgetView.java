/*
 * Controls a popup widget that shows the weather for a single date. createViews sets up the droid
 * refresh button and the popup tap intent. buildViews clears the content area, picks the entry for
 * the given date from the inherited weather list, renders it with WeatherDateBuilder and refreshes
 * the droid image.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.widget.DroidImageManager;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherDateBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

import org.threeten.bp.LocalDate;

/**
 * 日時情報ウィジェットコントローラ
 */

public final class CurrentWidgetView extends CompactWidgetController {

    public CurrentWidgetView(@NonNull final Context context,
                             @NonNull AppWidgetData data) {
        super(context, data);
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
        setClickIntent(views, R.id.popup, widgetData.getIntent0(), createWeatherIntent());

        return views;
    }

    @Nullable @Override public RemoteViews buildViews(final LocalDate now) {
        //RemoteViewsを初期化
        this.views.removeAllViews(R.id.layout_content);

        //天気データの抽出
        final WeatherData data = findWeatherData(weatherList, now);

        //日時の天気の表示
        final ViewBuilder builder = new WeatherDateBuilder(this, data);
        final RemoteViews parts = builder.build();

        this.views.addView(R.id.layout_content, parts);

        // Droidを更新
        DroidImageManager.getInstance(appContext).updateWidget(this.views, R.id.droid);

        return this.views;
    }
}
