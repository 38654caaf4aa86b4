package app.weather.forecast;

import android.view.MotionEvent;

import jp.valvolix.weathernow.location.model.LocationData;

public final class ScreenFactory extends LocationPagerFragment {
    
    @Override
    public LocationPagerFragment.PageFragment createFragment(ScreenNavigator.ScreenType type, LocationData location) {
        LocationPagerFragment.PageFragment f = null;
        switch (type) {
            case CALSATRO_VIEWER:
                f = new CalsatroFragment(location);
                break;
            case WEATHER_VIEWER:
                f =new ForecastFragment(location);
                break;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);                
        }
        f.setLocationFlag(true);
        return f;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        s().finish();
        // The touch is reported as not consumed, even after s().finish() has run.
        return false;
    }
}
