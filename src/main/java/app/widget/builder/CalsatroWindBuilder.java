package app.widget.builder;

import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import app.style.StyleKey;
import app.widget.AppWidgetView;
import app.widget.WidgetBitmapRenderer;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;

/**
 * アメダス条件のウィジットを表示させるビルダー。
 */
public final class CalsatroWindBuilder extends BaseViewBuilder {
    /**
     * Not final, unlike the BaseViewBuilder fields; build() reads it each time it runs.
     */
    public CalsatroData calsatroData;

    /**
     * コンストラクタ。
     *
     * @param view コントローラ
     */
    public CalsatroWindBuilder(AppWidgetView view, CalsatroData calsatroData) {
        super(view);
        this.calsatroData = calsatroData;
    }

    /**
     * 表示用のウィジットを生成する。
     *
     * @return 表示用のウィジットを生成する
     */
    @Override
    public RemoteViews build() {
        // The compass is always drawn into a bitmap with a black base and the compass_needle
        // colour. Only the hour label depends on style.isShowDate().
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_popup1x1_calsatro_wind);

        // 風向表示
        views.setImageViewBitmap(R.id.wind_compass, WidgetBitmapRenderer.renderCompass(context, calsatroData.getWind(),
                Color.BLACK, context.getResources().getColor(R.color.compass_needle)));

        // 時間表示
        if ( style.isShowDate() ) {
            // Observation hour 9 gives "9:00" when isEnglish() is true and "9時" otherwise.
            views.setTextViewText(R.id.unit, String.valueOf(calsatroData.getObservationHour()) + (style.isEnglish() ? ":00" : "時"));
            views.setTextColor(R.id.unit, style.resolveColor(StyleKey.CALSATRO_VALUE, fontColors));
        } else {
            // GONE, not INVISIBLE, so the label takes no space in the 1x1 layout.
            views.setViewVisibility(R.id.unit, View.GONE);
        }
        return views;
    }
}
