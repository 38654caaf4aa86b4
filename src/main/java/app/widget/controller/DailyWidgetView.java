/*
 * Renders one row per day, starting at the given date, into a background layout tinted with the
 * style colour. buildViews clears both containers, then for each day looks up its weather entry,
 * adds a WeatherRowBuilder row with separators between rows, and saves each day's icon, marking
 * the first day's icon as the widget's. The location name goes in its own container when the style
 * asks for it.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.widget.WidgetKind;
import app.widget.builder.SeparatorBuilder;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherRowBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

import org.threeten.bp.LocalDate;

/**
 * 日付を基準にしたウィジェットコントローラ
 * 今日から5日間または今日から4日間を表示することができる。
 */

public final class DailyWidgetView extends CompactWidgetController {

    public DailyWidgetView(@NonNull final Context context, @NonNull AppWidgetData data) {
        super(context, data);
    }

    @NonNull @Override public RemoteViews createDefaultViews() {
        return this.views;
    }

    @Nullable @Override public RemoteViews buildViews(final LocalDate now) {
        //初期化
        this.views.removeAllViews(R.id.layout_content);
        this.views.removeAllViews(R.id.layout_location);

        //取得する日付の数
        final int days = widgetData.getViewType() == WidgetKind.FIVE_DAYS ? 5 : 4;

        //区切り線
        final ViewBuilder separatorBuilder = new SeparatorBuilder(this);

        //表示
        LocalDate target = now;
        for (int i = 0; i < days; i++) {
            // Separators go only between rows, never before the first, and are skipped when the
            // style's line alpha is 100.
            if (i != 0 && style.getLineAlpha() != 100) {
                this.views.addView(R.id.layout_content, separatorBuilder.build());
            }
            //対象時間の天気データの抽出
            final WeatherData data = findWeatherData(weatherList, target);

            //ビルド
            final ViewBuilder builder = new WeatherRowBuilder(this, data, 1);
            this.views.addView(R.id.layout_content, builder.build());

            //天気アイコンを保存
            saveWeatherIcon(data.getIconIndex());
            // Only the first day, which is the given date, sets the widget's icon index.
            if (i == 0) setIconIndex(data.getIconIndex());
            target = target.plusDays(1);
        }

        //現在地の表示
        if (this.style.isShowLocationName()) {
            // The location text uses style size index 1 and, unlike the forecast widget, has no
            // at-sign prefix.
            final RemoteViews parts = createLocationViews(this.style.getSizeIndex(1));
            parts.setTextViewText(R.id.location, style.isEnglishLocale()
                    ? location.getLocationNameLatin() : location.getLocationName());
            this.views.addView(R.id.layout_location, parts);
        }

        return this.views;
    }

    @NonNull @Override public RemoteViews createViews() {
        //RemoteViews作成
        final RemoteViews views = new RemoteViews(
                this.appContext.getPackageName(), R.layout.status_bar_widget_background);

        //ビューの初期化
        views.setInt(R.id.background, "setBackgroundColor", getStyle().getColor());

        return views;
    }
}
