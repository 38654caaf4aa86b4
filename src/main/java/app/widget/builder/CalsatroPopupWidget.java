/*
 * Builds a 1x1 popup widget with one calsatro value, chosen by the widget's first content name,
 * its unit and optionally the observation hour.
 */
package app.widget.builder;

import android.widget.RemoteViews;

import app.style.StyleKey;
import app.weather.data.MeasureUnit;
import app.widget.AppWidgetView;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;

/**
 * アメダスポップアップウィジェット
 * 
 */
public final class CalsatroPopupWidget extends BaseViewBuilder {

    public CalsatroData calsatroData;

    /**
     * コンストラクタ。
     * @param appWidgetView ウィジェット基底データ
     * @param calsatroData アメダスデータ
     */
    public CalsatroPopupWidget(AppWidgetView appWidgetView, CalsatroData calsatroData) {
        super(appWidgetView);
        this.calsatroData = calsatroData;
    }

    @Override
    public RemoteViews build() {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_popup1x1_calsatro);

        // The same content name selects both the value and, through MeasureUnit.fromName, its
        // unit; a null value shows "--".
        final Object value = calsatroData.getValueByName(appWidgetData.getCalsatroContent0());
        final String calsatroValue = value == null ? "--" : String.valueOf(value);
        views.setTextViewText(R.id.value, calsatroValue);
        final String unit = MeasureUnit.fromName(appWidgetData.getCalsatroContent0()).getUnit();
        // With dates shown, the unit line is unit + ": " + hour followed by ":00" in English or
        // "時" otherwise.
        views.setTextViewText(R.id.unit, style.isShowDate() 
                ? unit + ": " + calsatroData.getObservationHour() + (style.isEnglish() ? ":00" : "時") : unit);

        final int color = style.resolveColor(StyleKey.CALSATRO_VALUE, fontColors);
        views.setTextColor(R.id.value, color); 
        views.setTextColor(R.id.unit, color); 

        // 文字数に応じて横方向に縮小する
        float scale = 1f;
        final int len = calsatroValue.length();
        // Longer values are drawn narrower. Four characters use 0.9, five use 0.8 and six or more
        // use 0.7, so a six-character value is drawn at 70% width.
        if (len >= 6) {
            scale = 0.7f;
        } else if (len >= 5) {
            scale = 0.8f;
        } else if (len >= 4) {
            scale = 0.9f;
        }

        views.setFloat(R.id.value, "setTextScaleX", scale);

        return views;
    }
}
