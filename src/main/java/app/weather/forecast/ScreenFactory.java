/*
 * Builds the forecast fragment for a screen type and closes the host activity on any touch. Only
 * CALSATRO_VIEWER and WEATHER_VIEWER produce a fragment, and each fragment returned has its
 * location flag set to true.
 */
package app.weather.forecast;

import android.view.MotionEvent;

import jp.valvolix.weathernow.location.model.LocationData;

public final class ScreenFactory extends LocationFragment {
    
    @Override
    public LocationFragment.ForecastFragment createFragment(ScreenNavigator.ScreenType type, LocationData location) {
        LocationFragment.ForecastFragment f = null;
        switch (type) {
            case CALSATRO_VIEWER:
                f = new jp.co.valvolix.weathernow.app.CalsatroView(location);
                break;
            case WEATHER_VIEWER:
                f =new app.weather.forecast.ForecastFragment(location);
                break;
            default:
                // Any other screen type, such as WEATHER or SETTINGS, ends here, so f is never
                // null when setLocationFlag is called.
                throw new IllegalArgumentException("Unknown type: " + type);                
        }
        f.setLocationFlag(true);
        return f;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getActivity().finish();
        // The touch is reported as not consumed, even after getActivity().finish() has run.
        return false;
    }
}
