/*
 * Shows a combined today panel followed by forecast rows for the next days, on a background tinted
 * with the style colour. buildViews clears both containers, builds the today panel from
 * calsatroData and today's weather entry, optionally labels it with the calsatro location name,
 * then appends one or two WeatherRowBuilder rows depending on screen width. calsatroData and
 * weatherList are inherited state read here, so both must be loaded before a build.
 */
package app.widget.controller;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.style.StyleKey;
import app.util.DeviceUtils;
import app.widget.builder.SeparatorBuilder;
import app.widget.builder.TodayMixWidget;
import app.widget.builder.ViewBuilder;
import app.widget.builder.WeatherRowBuilder;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;

import org.threeten.bp.LocalDate;

/**
 * 時系列方式でウィジットを表示する際に用いるコントローラー
 */

public final class HourlyWidgetView extends WeatherWidgetController {

    public HourlyWidgetView(final Context context, @NonNull AppWidgetData data) {
        super(context, data);
    }

    @NonNull @Override public RemoteViews createDefaultViews() {
        return this.views;
    }

    @Nullable @Override public RemoteViews buildViews(final LocalDate now) {
        //初期化
        this.views.removeAllViews(R.id.layout_content);
        this.views.removeAllViews(R.id.layout_location);

        final int span;

        //画面サイズによって表示する予報の数を決める
        if (DeviceUtils.getShortestSideDp(this.getContext()) < 360) {
            span = 1;
        } else {
            span = 2;
        }

        //区切り線
        final ViewBuilder separatorBuilder = new SeparatorBuilder(this);

        //アメダス天気の表示
        final ViewBuilder calsatro = new TodayMixWidget(
                this, calsatroData, findWeatherData(weatherList, now));
        // The widget's icon index comes from the calsatro quality flag, not from a forecast icon.
        setIconIndex(calsatroData.getQualityFlagValue());
        final RemoteViews parts = calsatro.build();
        // Unlike the other widgets, the name is set on the today panel itself, and layout_location
        // stays empty after the clear above.
        if (this.style.isShowLocationName()) {
            parts.setTextViewText(R.id.location, this.style.isEnglishLocale()
                    ? location.getCalsatroNameLatin() : location.getCalsatroName());
            parts.setTextColor(R.id.location, style.resolveColor(StyleKey.LOCATION, colors));
        }
        this.views.addView(R.id.layout_content, parts);

        //予報の表示
        if (span > 0) {
            LocalDate target = now;
            for (int i = 0; i < span; i++) {
                //時間を進める
                target = target.plusDays(1);

                //区切り線
                if (getStyle().getLineAlpha() != 100) {
                    this.views.addView(R.id.layout_content, separatorBuilder.build());
                }

                //対象時間の天気データの抽出
                final WeatherData data = findWeatherData(weatherList, target);

                //ビルド
                final ViewBuilder builder = new WeatherRowBuilder(this, data, 1);
                final RemoteViews view = builder.build();
                this.views.addView(R.id.layout_content, view);
            }
        }

        return this.views;
    }

    @NonNull @Override public RemoteViews createViews() {
        //RemoteViews作成
        final RemoteViews views = new RemoteViews(
                this.getContext().getPackageName(), R.layout.status_bar_widget_background);

        //ビューの初期化
        views.setInt(R.id.background, "setBackgroundColor", getStyle().getColor());

        return views;
    }
}
