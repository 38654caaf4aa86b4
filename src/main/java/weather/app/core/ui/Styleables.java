package weather.app.core.ui;

import jp.co.valvolix.weathernow.R;

/**
 * The attribute arrays of the app's views, as aapt generates them (res/values/attrs.xml).
 */
public final class Styleables {
    public static final int[] CompassNeedleView = R.styleable.CompassNeedleView;
    public static final int[] CompassView = R.styleable.CompassView;
    public static final int[] WeatherRainfallView = R.styleable.WeatherRainfallView;
    public static final int[] WeatherTemperatureView = R.styleable.WeatherTemperatureView;

    private Styleables() {
    }
}
