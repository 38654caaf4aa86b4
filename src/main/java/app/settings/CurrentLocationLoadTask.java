package app.settings;

import android.content.Context;

import app.location.LocationTask;
import jp.valvolix.weathernow.location.model.LocationData;

/**
 * Positions the device and shows the resulting current location (row -100) in its preference.
 */
public class CurrentLocationLoadTask extends LocationTask {
    private final LocationPreference preference;

    public CurrentLocationLoadTask(Context context, LocationPreference preference) {
        super(context);
        this.preference = preference;
    }

    @Override
    public void onPostExecute(LocationData location) {
        super.onPostExecute(location);
        if (location != null) {
            preference.setLocation(location);
        }
    }
}
