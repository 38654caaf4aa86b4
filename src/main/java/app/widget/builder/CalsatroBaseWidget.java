/*
 * Builds the framed 1x1 calsatro widget. createViews fills the shared part: temperature with its
 * unit and an optional observation date. build adds a rendered wind compass plus wind direction
 * and velocity text. Subclasses call createViews with other layouts and add their own content.
 */
package app.widget.builder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import app.style.StyleKey;
import app.weather.data.MeasureUnit;
import app.widget.AppWidgetView;
import app.widget.WidgetBitmapRenderer;

import org.threeten.bp.format.DateTimeFormatter;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.CalsatroData;

public class CalsatroBaseWidget extends BaseViewBuilder {

    public CalsatroData calsatroData;

    /**
     * コンストラクタ。
     * @param view
     */
    public CalsatroBaseWidget(AppWidgetView view, CalsatroData calsatroData) {
        super(view);
        this.calsatroData = calsatroData;
    }

    @Override
    public RemoteViews build() {
        final RemoteViews views = createViews(R.layout.appwidget_frame1x1_calsatro_wind);
        // The compass is drawn into a bitmap from the wind value, in white with the compass_needle
        // colour, and set on the image view.
        Bitmap compassImage = WidgetBitmapRenderer.renderCompass(context, calsatroData.getWind(), Color.WHITE,
                context.getResources().getColor(R.color.compass_needle));
        views.setImageViewBitmap(R.id.wind_compass, compassImage);
        views.setTextViewText(R.id.wind_direction, calsatroData.getWindDirectionText());
        views.setTextViewText(R.id.wind_velocity, calsatroData.getWindVelocityText());

        final int calsatroValueColor = style.resolveColor(StyleKey.CALSATRO_VALUE, fontColors);
        views.setTextColor(R.id.wind_direction, calsatroValueColor);
        views.setTextColor(R.id.wind_velocity, calsatroValueColor);

        return views;
    }

    /**
     * Any layout passed in must contain the value, unit and date views that this method sets.
     */
    public RemoteViews createViews(int layoutId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // A null temperature shows "--"; any other value is shown through String.valueOf.
        views.setTextViewText(R.id.value, calsatroData.getTemperature() == null ? "--" : String.valueOf(calsatroData.getTemperature()));
        views.setTextViewText(R.id.unit, MeasureUnit.TEMPERATURE.getUnit());

        int calsatroValueColor = style.resolveColor(StyleKey.CALSATRO_VALUE, fontColors);
        views.setTextColor(R.id.value, calsatroValueColor);
        views.setTextColor(R.id.unit, calsatroValueColor);

        // The pattern is "M/d H:00" in English and "M/d H時" otherwise, so 9 o'clock on 3/5 reads
        // "3/5 9:00". The colour depends on the observation date, and a hidden date is set GONE so
        // it takes no space.
        if (style.isShowDate()) {
            views.setTextViewText(R.id.date,
                    calsatroData.getObservationTime().format(
                            DateTimeFormatter.ofPattern("M/d " + (style.isEnglish() ? "H:00" : "H時"))));
            views.setTextColor(R.id.date,
                    style.resolveColorForDate(context, calsatroData.getObservationTime().toLocalDate(), fontColors));
        } else {
            views.setViewVisibility(R.id.date, View.GONE);
        }

        return views;
    }
}
