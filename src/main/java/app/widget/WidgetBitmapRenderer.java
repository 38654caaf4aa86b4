/*
 * Renders a wind compass into a new square bitmap: the dial is drawn first, then a needle rotated
 * to the wind direction on top of it. The two shorter methods only fill in defaults, a 200-pixel
 * size and ARGB_4444.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import app.weather.data.WindIndicator;

import jp.co.valvolix.weathernow.widget.CompassNeedleView;
import jp.co.valvolix.weathernow.widget.CompassView;

public final class WidgetBitmapRenderer {
    
    public static Bitmap renderCompass(Context context, WindIndicator wind, int color, int needleColor) {
        return renderCompassSized(context, wind, color, needleColor, 200);
    }
    
    public static Bitmap renderCompassSized(Context context, WindIndicator wind, int color, int needleColor, int size) {
        return renderCompassBitmap(context, wind, color, needleColor, size, Bitmap.Config.ARGB_4444);        
    }
    
    public static Bitmap renderCompassBitmap(Context context, WindIndicator wind, int color, int needleColor, int size, Bitmap.Config config) {
        // Each call allocates a new bitmap. The views are created locally and drawn straight onto
        // its canvas, and the dial's text is made transparent so only the dial shows.
        Bitmap cachedBitmap = Bitmap.createBitmap(size, size, config);
        Canvas cachedCanvas = new Canvas(cachedBitmap);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        CompassView compass = new CompassView(context);
        compass.setLayoutParams(params);
        compass.setColor(color);
        compass.setTextColor(Color.TRANSPARENT);
        compass.draw(cachedCanvas);
        
        // Draw needle only when there is wind
        if (wind.getScale() > 0.f) {
            CompassNeedleView needle = new CompassNeedleView(context);
            needle.setLayoutParams(params);
            needle.setColor(needleColor);
            // The rotation takes the wind's degrees directly. Once the wind scale is above zero,
            // the needle is always drawn at full scale, whatever that scale is.
            needle.setRotation(wind.getDegrees());
            needle.setScale(1.f);
            needle.draw(cachedCanvas);
        }
        
        return cachedBitmap;
    }
}
