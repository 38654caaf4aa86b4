/*
 * Shows and edits which location an app widget uses, with the location id stored in AppWidgetData.
 * updateLocation turns the stored id into a LocationData: one of two empty placeholders for the
 * special ids, or a lookup through a LocationService built for that call. It then refreshes the
 * summary, whose text depends on the widget's view type. Clicking starts a pick-location activity
 * for result from the hosting fragment, so the result returns to that fragment's onActivityResult.
 * onEvent re-reads the view type so the title and summary follow it.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.calsatro.dao.WeatherRepositories;
import app.location.repository.LocationProvider;
import app.location.service.LocationService;
import app.widget.event.EventListener;

import jp.co.valvolix.preference.Preference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.valvolix.weathernow.location.model.LocationData;

public final class LocationPreference
        extends Preference implements EventListener {
    public LocationData location;

    public AppWidgetData data;

    public final Fragment fragment;

    public LocationPreference(Fragment fragment, AppWidgetData data) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.data = data;

        updateTitle();
        setKey("appwidget.config.location");
        setOrder(1);

        updateLocation(data.getLocationId());
    }

    public final void updateLocation(int id) {
        // 0 means no location set, -100 means the current location
        if (data.getLocationId() == 0) {
            location = LocationData.Companion.getEmpty();
        } else if (data.getLocationId() == -100) {
            location = LocationData.Companion.getEmptyGeo();
        } else {
            Context context = getContext();
            // A new LocationService is built for each lookup from the context's provider and
            // repository instances.
            LocationService service = new LocationService(LocationProvider.Companion.getInstance(context), WeatherRepositories.Factory.getInstance(context));
            location = service.getSelectedLocation(data.getLocationId());
        }

        updateSummary();
    }

    public void setLocationId(int id) {
        // The id is saved first because updateLocation reads the stored id back from data.
        data.setLocationId(id);
        updateLocation(id);
    }

    public final void updateSummary() {
        // The special ids are checked before location, so the placeholder objects never reach the
        // name switch below.
        if (data.getLocationId() == 0) {
            setSummary("未設定");
        } else if (data.getLocationId() == -100) {
            setSummary("現在地を使用");
        } else if (location != null) {
            switch (data.getViewType()) {
                case CALSATRO:
                    setSummary(location.getCalsatroName());
                    break;

                case WEATHER:
                    setSummary(location.getLocationName());
                    break;

                default:
                    // View types other than CALSATRO and WEATHER show both names, as "location -
                    // calsatro".
                    setSummary(location.getLocationName() + " - " + location.getCalsatroName());
                    break;
            }
        } else {
            // Reached when a real id resolved to no location; the summary is cleared.
            setSummary((CharSequence) null);
        }
    }

    public final void updateTitle() {
        // FIVE_DAYS shares the weather title here, although updateSummary sends it to the
        // combined-name default.
        switch (data.getViewType()) {
            case CALSATRO:
                setTitle(R.string.pref_appwidget_location_calsatro);
                break;

            case WEATHER:
            case FIVE_DAYS:
                setTitle(R.string.pref_appwidget_location_weather);
                break;

            default:
                setTitle(R.string.pref_appwidget_location_mix);
        }
    }

    @Override
    public void onClick() {
        // The extras pass the current id and an "appwidget" type to the picker; request code 1
        // identifies this result in the fragment's onActivityResult.
        Intent intent = new Intent("noxi.weathernow.action.PICK_LOCATION");
        intent.putExtra("locationId", data.getLocationId());
        intent.putExtra("locationType", "appwidget");
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onEvent(String key, Object arg) {
        updateTitle();
        updateSummary();
    }
}
